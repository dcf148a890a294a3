/*
 * Exercises the picture-consultation chat against the shared DoctorApi server. It covers marking
 * messages read and polling for new ones, text with an emoji, pictures from album and camera,
 * recording and playing voice clips, sending before the message list has arrived, starting a
 * consultation with a first message, and unlocking a session on leaving. Helpers read the server's
 * JSON collections under a lock on the server object and compare them with the rows the chat's
 * ListView adapter draws, so a test can wait until both sides agree.
 */
package com.solrelin.jl.wydoctor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.view.activity.ImageChooserActivity;
import com.bridarix.view.activity.ImageViewPagerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.ChatAdapter;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.doctorapi.ConsultPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicConsulChatActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /**
     * Runs before every test, so each test starts signed in as D0001's account with these four
     * permissions granted.
     */
    @Before
    public void signIn() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the chat of a consultation and waits until it shows the stand-in's messages. */
    private static Activity open(String sessionId) throws InterruptedException {
        // The expected count is taken from the server before the screen exists; if a session holds
        // 2 stored messages, the wait ends once the adapter counts 2.
        int messages = messages(sessionId).size();
        Activity chat = Robolectric.buildActivity(PicConsulChatActivity.class, new Intent().putExtra("id", sessionId)).setup().get();
        assertNotNull(DoctorApi.await(() -> count(chat) == messages ? chat : null));
        return chat;
    }

    private static int count(Activity chat) {
        ListView list = chat.findViewById(R.id.lv_msg);
        // Gives -1 while no adapter is set, so a wait for any count, even 0, cannot pass before
        // the list has loaded.
        return list.getAdapter() == null ? -1 : list.getCount();
    }

    /** A message as the chat draws it: its side, then its texts. */
    private static View row(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.lv_msg);
        // Builds a fresh view with no recycled one, so it reflects the adapter's current data
        // rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String shown(View row) {
        // The visible side tells who sent the message: the doctor's own messages come out right
        // and the patient's left, as the tests below show.
        return (row.findViewById(R.id.llayout_right).getVisibility() == View.VISIBLE ? "right\n" : "left\n")
                + AppStarter.texts(row, new StringBuilder());
    }

    private static boolean hasFace(View row) {
        // Looks inside whichever side is visible, since each side carries its own tv_content.
        View side = row.findViewById(row.findViewById(R.id.llayout_right).getVisibility() == View.VISIBLE ? R.id.llayout_right : R.id.llayout_left);
        CharSequence text = ((TextView) side.findViewById(R.id.tv_content)).getText();
        // An emoji is drawn as an ImageSpan inside the text, so finding one proves the face code
        // was turned into a picture.
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0;
    }

    private static JsonObject record(String collection, String key, String value) {
        // Locks the server object like the other helpers, so a lookup does not run while the
        // server is changing its collections; the server also waits on this lock, as the last test
        // but one relies on.
        synchronized (API.server()) {
            return API.server().find(collection, key, value);
        }
    }

    /** The session's messages in the stand-in, as the patient's side holds them. */
    private static List<JsonObject> messages(String sessionId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (API.server()) {
            // Every stored message is scanned and matches are kept in stored order, so index size
            // - 1 is the newest.
            for (JsonElement e : API.server().list("messages")) {
                if (e.getAsJsonObject().get("sessionId").getAsString().equals(sessionId)) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    @Test
    public void opensConversationMarksReadAndPollsNewMessages() throws Exception {
        Activity chat = open("S0001");
        String first = shown(row(chat, 0));
        assertTrue(first, first.startsWith("left\n") && first.contains("医生您好") && first.contains("张丽"));
        assertTrue(hasFace(row(chat, 0)));
        // Read marks reach the server after opening, so the wait is for M0002's reported flag;
        // M0001's read flag is then checked directly.
        assertNotNull(DoctorApi.await(() -> record("messages", "msgId", "M0002").get("reported").getAsBoolean() ? true : null));
        assertTrue(record("messages", "msgId", "M0001").get("read").getAsBoolean());

        // A patient message added on the server after opening can reach the chat only through its
        // poll.
        ConsultPaths.patientSends(API.server(), "C0001", "S0001", "现在还有点恶心");
        int now = messages("S0001").size();
        // time passes a second per look until the 7-second poll has brought it
        assertNotNull(DoctorApi.await(() -> {
            // Each round moves the looper clock one second, so the poll timer fires without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return count(chat) == now ? true : null;
        }));
        // Rows and stored messages share their order, so the newest row is at now - 1.
        assertTrue(shown(row(chat, now - 1)).contains("现在还有点恶心"));
    }

    @Test
    public void sendsTextWithFace() throws Exception {
        Activity chat = open("S0002");
        EditText input = chat.findViewById(R.id.edt_input);
        // The send button stays hidden while the input is empty and shows once there is text.
        assertEquals(View.GONE, chat.findViewById(R.id.btn_send).getVisibility());
        chat.findViewById(R.id.iv_face).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llayout_face).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // The face pager's first page is a GridView; clicking position 3 puts that face's code
        // into the input ahead of the typed text.
        GridView faces = (GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.vp_face)).getChildAt(0);
        faces.performItemClick(null, 3, 3);
        input.append("请再测一次血压");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
        chat.findViewById(R.id.btn_send).performClick();

        // The row is added before the server answers, so the count is checked without waiting: two
        // stored messages plus the new one.
        assertEquals(3, count(chat));
        assertTrue(shown(row(chat, 2)), shown(row(chat, 2)).startsWith("right\n") && hasFace(row(chat, 2)));
        assertNotNull(DoctorApi.await(() -> messages("S0002").size() == 3 ? true : null));
        JsonObject sent = messages("S0002").get(2);
        // The face travels as its code followed by the text; fromType 2 is what the doctor's
        // messages carry, and sending sets the session status to "1".
        assertEquals("[em_3]请再测一次血压", sent.get("msg").getAsString());
        assertEquals(2, sent.get("fromType").getAsInt());
        assertEquals("1", record("sessions", "sessionId", "S0002").get("status").getAsString());
    }

    private static File picture(File file) throws Exception {
        // Writes a real 64×48 PNG, so the upload gets a decodable image file.
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits until the stand-in holds that many messages of the session and the chat shows them; returns the last one. */
    private static JsonObject sent(Activity chat, String sessionId, int messages) throws InterruptedException {
        // Both must hold together: the server has the message and the list shows it.
        assertNotNull(DoctorApi.await(() -> messages(sessionId).size() == messages && count(chat) == messages ? true : null));
        return messages(sessionId).get(messages - 1);
    }

    @Test
    public void sendsPictureFromAlbumAndCamera() throws Exception {
        // A patient message first gives S2001 one message, so the picture becomes the second.
        ConsultPaths.patientSends(API.server(), "C0003", "S2001", "这是我的B超单");
        Activity chat = open("S2001");
        chat.findViewById(R.id.iv_more).performClick();
        chat.findViewById(R.id.llayout_album).performClick();
        // The chooser is built from the intent the chat started, its own next intent is answered
        // with the file, and its result is then handed back to the chat as if it had finished.
        Intent choose = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageChooserActivity.class.getName(), choose.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ImageChooserActivity.class, choose).setup().get();
        File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        shadowOf(chat).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        JsonObject picture = sent(chat, "S2001", 2);
        assertEquals(2, picture.get("msgType").getAsInt());
        // msgType 2 is a picture; the part of msg before the first ';' is the stored file's path,
        // which must exist in the files collection.
        assertNotNull(record("files", "path", picture.get("msg").getAsString().split(";")[0]));
        View bubble = row(chat, 1).findViewById(R.id.llayout_right);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.findViewById(R.id.iv_content).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the picture opens the pager viewer with the server's /file/ address built from
        // that path.
        assertEquals(API.server().url() + "/file/" + picture.get("msg").getAsString().split(";")[0], viewer.getStringArrayListExtra("path").get(0));

        chat.findViewById(R.id.llayout_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where the FileProvider uri points: the app's files folder
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // RESULT_OK with null data is how a capture with EXTRA_OUTPUT reports success, so the chat
        // has to find the photo itself under the uri's last segment.
        picture(new File(chat.getExternalFilesDir(null), photo.getLastPathSegment()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, sent(chat, "S2001", 3).get("msgType").getAsInt());
    }

    /** The microphone: the recorder writes an AMR header to its file, as a real one does on start. */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Kept from setOutputFile because start needs the path to write the header.
         */
        private String path;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            this.path = path;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                // Replaces the file's content with the six header bytes; a failed write fails the
                // test through the runtime exception.
                Files.write(new File(path).toPath(), "#!AMR\n".getBytes());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void touch(View button, int action, int y) {
        // Down time and event time are both now, and x stays at 10, so only the vertical position
        // differs between calls.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    @Config(shadows = Recorder.class, instrumentedPackages = "com.solrelin.jl.wydoctor.activity") // its clock is Robolectric's
    public void recordsSendsAndPlaysVoice() throws Exception {
        ConsultPaths.patientSends(API.server(), "C0003", "S2002", "可以发语音吗？");
        Activity chat = open("S2002");
        chat.findViewById(R.id.iv_voice).performClick();
        View button = chat.findViewById(R.id.btn_voice);
        TextView note = chat.findViewById(R.id.tv_voice_note);
        // A y near the bottom of the display stays on the button; y 10 near the top counts as
        // moving off it, which turns the release into a cancel.
        int bottom = chat.getResources().getDisplayMetrics().heightPixels - 10;
        touch(button, MotionEvent.ACTION_DOWN, bottom);
        // Half a second is too short, so the release shows the too-short note and sends nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(button, MotionEvent.ACTION_UP, bottom);
        assertEquals("说话时间太短", note.getText().toString());
        touch(button, MotionEvent.ACTION_DOWN, bottom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the finger moves to the top, the note switches to the cancel hint, and
        // releasing there sends nothing, as the later wait for exactly 2 messages proves.
        touch(button, MotionEvent.ACTION_MOVE, 10);
        assertEquals("手指松开，取消发送", note.getText().toString());
        touch(button, MotionEvent.ACTION_UP, 10);

        touch(button, MotionEvent.ACTION_DOWN, bottom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // counted in started seconds: 3
        touch(button, MotionEvent.ACTION_UP, bottom);
        // Only the third press was sent: the session holds the patient message and this clip, with
        // msgType 3 for voice and msgLength 3, drawn as 3" in the bubble.
        JsonObject voice = sent(chat, "S2002", 2);
        assertEquals(3, voice.get("msgType").getAsInt());
        assertEquals(3, voice.get("msgLength").getAsInt());
        View bubble = row(chat, 1).findViewById(R.id.llayout_right);
        assertTrue(shown(row(chat, 1)), shown(row(chat, 1)).contains("3\""));

        // Every MediaPlayer source now reports a 3000 ms clip, so the shadow player can start
        // playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatAdapter adapter = (ChatAdapter) ((ListView) chat.findViewById(R.id.lv_msg)).getAdapter();
        bubble.findViewById(R.id.voice_layout).performClick();
        // Once the adapter's player is playing, the clip file in the external files folder, named
        // after the last segment of msg, must hold the header the recorder wrote.
        assertNotNull(DoctorApi.await(() -> adapter.getMediaPlayer() != null && adapter.getMediaPlayer().isPlaying() ? true : null));
        String file = voice.get("msg").getAsString();
        assertEquals("#!AMR\n", new String(Files.readAllBytes(new File(chat.getExternalFilesDir(null), file.substring(file.lastIndexOf('/') + 1)).toPath())));
        // A second tap on the playing clip stops it and leaves that player in END.
        bubble.findViewById(R.id.voice_layout).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.getMediaPlayer()).getState());

        List<MediaPlayer> players = new ArrayList<>(); // two taps before the clip has come: one plays
        // The create listener records each new player in order, so index 0 must end up released
        // and index 1 playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        bubble.findViewById(R.id.voice_layout).performClick();
        bubble.findViewById(R.id.voice_layout).performClick();
        assertNotNull(DoctorApi.await(() -> players.size() == 2 && players.get(1).isPlaying() ? true : null));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    private static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edt_input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sendsBeforeTheMessagesAreThere() throws Exception {
        ConsultPaths.patientSends(API.server(), "C0003", "S2003", "医生在吗？");
        synchronized (API.server()) { // the stand-in answers nothing yet: the message list has not come
            Activity chat = Robolectric.buildActivity(PicConsulChatActivity.class, new Intent().putExtra("id", "S2003")).setup().get();
            say(chat, "在的");
            // Holding the server lock keeps every reply back, so the only row is the one just sent
            // locally.
            assertEquals(1, count(chat));
        }
        // a consultation the stand-in doesn't know: its status request fails
        Activity unknown = Robolectric.buildActivity(PicConsulChatActivity.class,
                new Intent().putExtra("id", "S9999").putExtra("cusId", "C0001")).setup().get();
        // Waiting for the dialog makes sure the failure has been handled before sending; the sent
        // message still shows as the single row.
        assertNotNull(DoctorApi.await(ShadowDialog::getLatestDialog));
        say(unknown, "您好");
        assertEquals(1, count(unknown));
        // an expired sign-in: the message list comes without messages, then the app asks to sign in again
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "appid", "expired");
        Activity expired = Robolectric.buildActivity(PicConsulChatActivity.class, new Intent().putExtra("id", "S0001")).setup().get();
        assertNotNull(DoctorApi.await(() -> AppStarter.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                new StringBuilder()).toString().contains("您的登录已失效") ? true : null));
        // Zero rather than -1: the adapter is set even though the list came back empty.
        assertEquals(0, count(expired));
    }

    @Test
    public void firstMessageStartsConsultationAndPollsIt() throws Exception {
        // With a cusId and no id the chat has no session yet; the first message creates one, whose
        // id is read from the stored message.
        Activity chat = Robolectric.buildActivity(PicConsulChatActivity.class, new Intent().putExtra("cusId", "C0001")).setup().get();
        say(chat, "最近血压怎么样？");
        JsonObject sent = DoctorApi.await(() -> record("messages", "msg", "最近血压怎么样？"));
        // The patient's reply goes to that new session, and the clock moves on until the poll
        // brings it as the second row.
        ConsultPaths.patientSends(API.server(), "C0001", sent.get("sessionId").getAsString(), "都正常");
        assertNotNull(DoctorApi.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return count(chat) == 2 ? true : null;
        }));
    }

    private static String lockedBy(String sessionId) {
        // A missing lockedBy means no one holds the session, reported as an empty string.
        JsonElement holder = record("sessions", "sessionId", sessionId).get("lockedBy");
        return holder == null ? "" : holder.getAsString();
    }

    @Test
    public void leavingUnlocksAndEndedOpensReadOnly() throws Exception {
        // Two rounds cover both ways to leave: the back key and the action bar's left image.
        for (int way = 0; way < 2; way++) {
            // Locks S0001 for the signed-in doctor first, so leaving has a lock to release.
            CommonUtil.lockSessionId(RuntimeEnvironment.getApplication(), "S0001");
            assertNotNull(DoctorApi.await(() -> lockedBy("S0001").equals("D0001") ? true : null));
            Activity chat = open("S0001");
            if (way == 0) {
                chat.onBackPressed();
            } else {
                chat.findViewById(R.id.action_bar_layout_left_pic11).performClick();
            }
            assertTrue(chat.isFinishing());
            // Unlocking is a server request, so it is awaited rather than checked at once.
            assertNotNull(DoctorApi.await(() -> lockedBy("S0001").isEmpty() ? true : null));
        }
        // S0003 opens without the input bar: the bottom button shows in its place, and its second
        // row still draws.
        Activity ended = open("S0003");
        assertEquals(View.VISIBLE, ended.findViewById(R.id.btn_bottom).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.llayout_bottom).getVisibility());
        assertFalse(shown(row(ended, 1)).isEmpty());
    }
}
