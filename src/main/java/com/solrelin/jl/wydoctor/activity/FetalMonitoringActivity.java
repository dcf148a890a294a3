/*
 * Shows one fetal-monitoring record (patient details, risk factors, fetal heart rate and
 * contraction charts, fetal movement marks and the previous reading) and lets a doctor pick a
 * verdict and submit it. The uiType extra read in onCreate selects the id, endpoint and bean
 * fields used everywhere. 2 loads by tjId and saves through RequestTask. 3 loads a warning by
 * warningId and fmonId. Any other value loads by reportId and decrypts the reply. The reply
 * reaches setData, which fills the views and may lock them through setStatus. The four verdict
 * checkboxes share resultOption, which the issue, advise and save paths send together with the
 * dropdown text and the typed result.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.net.AESOperator;
import com.bridarix.utils.LogUtil;
import com.bridarix.utils.TextUtil;
import com.bridarix.view.activity.BaseActivity;
import com.bridarix.view.widget.AlertDialogEx;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.DutuAdapter;
import com.solrelin.jl.wydoctor.adapter.RiskAdapter;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.FetalMonitoringBean;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.StringUtils;
import com.solrelin.jl.wydoctor.view.widget.GongsuoChartView;
import com.solrelin.jl.wydoctor.view.widget.MyGridView;
import com.solrelin.jl.wydoctor.view.widget.TaixinChartView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class FetalMonitoringActivity extends BaseActivity {

	private TextView mTvName;	// 姓名
	private TextView mTvAge; // 年龄
	private TextView mTvYz;	// 孕周
	private TextView mTvZxsj; // 咨询时间
	private TextView mTvJhsj; // 监护时间
	private TextView mTvJhsc; // 监护时长
	private TextView mTvJhh; // 监护号

	private CheckBox mCkNormal;
	private CheckBox mCkUnNormal;
	private CheckBox mCkKeYingxing;
	private CheckBox mCkWfpduan;
	private LinearLayout mLlCk1;
	private LinearLayout mLlCk2;
	private LinearLayout mLlCk3;
	private LinearLayout mLlCk4;
	private EditText mEtResult;
	private Button mBtnAdvice;
	private Button mBtnQianfa;
	private Button mBtnSave;

	private RelativeLayout mRlTop;
	private LinearLayout mLlTaijianReport;
	private LinearLayout mLlResult;
	private View mBlankView;
	private LinearLayout mLlLoading;
	private LinearLayout mLlBtn; //监护报告2个按钮
 
	private LinearLayout mLChartView;		//图表视图父布局
	private TaixinChartView mTxView;		//胎心率折线视图
	private GongsuoChartView mGsView;		//宫缩折线视图

	private MyGridView mGridView; //风险因素
	private TextView mTvSelect; //选择结果
	private PopupWindow mDutuWindow;
	private ListView mLvDutu;

	/**
	 * Payload of the last load reply, assigned even when success is false; null until a reply
	 * arrives, which the advise and issue clicks check before reading status.
	 */
	private FetalMonitoringBean.DataBean mDataBean;

	/**
	 * Read from preferences in initData and sent as the appId header on the load and submit
	 * requests.
	 */
	private String appid;
	/**
	 * AES key read from the "yzm" preference in onCreate; it decrypts the load reply for the
	 * default uiType and encrypts both submit bodies.
	 */
	private String key;
	private String tjId; // 监护id
	private String reportId; // reportId
	private String warningId;
	private String fmonId;//fmonId

	/**
	 * Each inner list holds a time at index 0 and a value at index 1; setData turns them into
	 * chart points.
	 */
	private List<List<Double>> dataOfTxl;
	private List<List<Double>> dataOfGs;
	/**
	 * Flat list of values; each one is copied into tdPointList for the contraction view.
	 */
	private List<Double> dataOfTd;

	/**
	 * Scratch fields that setData's loops overwrite for the current sample.
	 */
	private List<Double> gslist;
	private double gstime;
	private double gsvalue;

	private List<Double> txlList;
	private Double txlTime;
	private Double txlValue;
	/**
	 * Filled by setData and handed to the chart views; entries are appended, and nothing in this
	 * class clears them.
	 */
	private List<GongsuoChartView.Point> gsPoint = new ArrayList<>();//转换为宫缩视图绘制点
	private List<TaixinChartView.Point> txlPoint = new ArrayList<>();//胎心率转换为绘制点

	private double tdPoint;
	private List<Double> tdPointList = new ArrayList<>();

	/**
	 * Time of the last counted tap on the chart area, compared against the next tap in
	 * setClickCountAndTime.
	 */
	private long preClickTime;

	/**
	 * 0 means no verdict; 1 normal, 2 abnormal, 3 suspicious, 4 cannot judge. Only the checkbox
	 * listeners set it, and it picks the dropdown list and is sent as resultOption or status.
	 */
	private int resultOption = 0;
	private String resultDetail = null;//判断结果详情
	private String selectResult; //判断结果下拉

	/**
	 * Sent as "ok": true from loadDataQianfa, false from loadDataAdvice.
	 */
	private boolean ok = false; //确定，签发

	/**
	 * Mirror the checkbox states so that a tap on a row knows whether to check or uncheck its box.
	 */
	private boolean normalChecked = false; //正常标识
	private boolean unNormalChecked = false; //不正常标识
	private boolean keyixingChecked = false; //可疑型标识
	private boolean wufapanduanChecked = false; //无法判断标识

	private LinearLayout yfmbLl; //孕妇电话
	private TextView yfmbTv;
	private LinearLayout zfmbLl; //丈夫电话
	private TextView zfmbTv;

	/**
	 * Odd means the next chart tap starts a pair; even means it may complete a double tap.
	 */
	private int clickCount = 1;
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread;
	 * initPopupWindow uses it to poll.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The four arrays feed the dropdown by resultOption (1 to 4); the tapped position indexes into
	 * the chosen array.
	 */
	private String[] normalItem = {"NST反应型，9分。正常",
			"CST阴性，正常"};

	private String[] unNormalItem = {"您的报告已经2次可疑型，请立即就医",
			"早减，请立即就医",
			"晚减，请立即就医",
			"正弦波，请立即就医"};

	private String[] keyixingItem = {"变异减少，请重测",
			"变异减少，请进食后重测",
			"变异减少，请在自觉胎动时再测一次",
			"变异减少，后面5分钟有反应，请接着测20分钟",
			"心动过速，请深呼吸后重测",
			"心动过速，请改变监测体位再测一次",
			"心动过缓，请重测",
			"心动过缓，请在进食后重测",
			"变异减少，疑似减速，请立即重测",
			"疑似减速，请立即重测"};

	private String[] wufapanduItem = {"断点太多，无法解读，请重测",
		"请提交完整的20分钟报告",
		"请找到正确的胎心位置再测"};

	/**
	 * 1 unless the starting intent carries another value; 2 and 3 switch titles, ids, endpoints
	 * and bean fields.
	 */
	private int uiType = 1;

	 /**
	  * The extras must be read before initView, because initView and initData branch on uiType;
	  * key must be loaded before a reply needs decrypting.
	  */
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_fetalmonitoring);

		Intent intent = getIntent();
		if (intent != null) {
			uiType = intent.getIntExtra("uiType", 1);
			tjId = intent.getStringExtra("tjId");
			reportId = intent.getStringExtra("reportId");
			warningId = intent.getStringExtra("warningId");
			fmonId = intent.getStringExtra("fmonId");
		}
		key = PreferencesUtil.getString(ct, "yzm");

		initView();
		initListener();
		initData();
	}

	/**
	 * Sets the title and shows or hides parts of the layout by uiType; view lookups must finish
	 * before initListener attaches to them.
	 */
	public void initView() {
		if (uiType == 2) {
			 initActionBar("胎监详情", -1);
		} else {
			initActionBar("胎监报告详情", -1);
		}

		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvAge = (TextView) findViewById(R.id.tv_age);
		mTvYz = (TextView) findViewById(R.id.tv_yz);
		mTvZxsj = (TextView) findViewById(R.id.sctv_zxsj);
		mTvJhsj = (TextView) findViewById(R.id.tv_jhsj);
		mTvJhsc = (TextView) findViewById(R.id.tv_jh);
		mTvJhh = (TextView) findViewById(R.id.tv_jhh);

		mCkNormal = (CheckBox) findViewById(R.id.ck_normal);
		mCkUnNormal = (CheckBox) findViewById(R.id.ck_unnormal);
		mCkKeYingxing = (CheckBox) findViewById(R.id.ck_keyixing);
		mCkWfpduan = (CheckBox)findViewById(R.id.ck_wufapanduan);

		mEtResult = (EditText) findViewById(R.id.et_result_detail);
		mBtnAdvice = (Button) findViewById(R.id.btn_advice_to_menzhen);
		mBtnQianfa = (Button) findViewById(R.id.btn_qianfa);

		mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
		mLlTaijianReport = (LinearLayout) findViewById(R.id.ll_taijian_report);
		mLlResult = (LinearLayout) findViewById(R.id.ll_result);

		mLlCk1 = (LinearLayout) findViewById(R.id.ll_ck1);
		mLlCk2 = (LinearLayout) findViewById(R.id.ll_ck2);
		mLlCk3 = (LinearLayout) findViewById(R.id.ll_ck3);
		mLlCk4 = (LinearLayout) findViewById(R.id.ll_ck4);

		mBlankView = findViewById(R.id.blank_view);
		mLChartView = (LinearLayout) findViewById(R.id.linear_chartview);
		mTxView = (TaixinChartView) findViewById(R.id.txview);
		mGsView = (GongsuoChartView) findViewById(R.id.gsview);

		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mGridView = (MyGridView) findViewById(R.id.gridview);
		mTvSelect = (TextView) findViewById(R.id.tv_select);

		mLlBtn = (LinearLayout) findViewById(R.id.ll_btn);

		mBtnSave = (Button) findViewById(R.id.btn_save);

		mLlPre = (LinearLayout) findViewById(R.id.ll_pre);
		mTvPreHour = (TextView) findViewById(R.id.tv_prehour);
		mTvPreDetail = (TextView) findViewById(R.id.tv_predetail);

		mTvPreCheck = (TextView) findViewById(R.id.tv_precheck);

		yfmbLl = (LinearLayout) findViewById(R.id.yfmbLl);
		zfmbLl = (LinearLayout) findViewById(R.id.zfmbLl);
		yfmbTv = (TextView) findViewById(R.id.yfmbTv);
		zfmbTv = (TextView) findViewById(R.id.zfmbTv);

		// The spouse and patient phone rows appear only for uiType 1, and setData fills them only
		// outside uiType 2 and 3.
		if (uiType == 1) {
			yfmbLl.setVisibility(View.VISIBLE);
			zfmbLl.setVisibility(View.VISIBLE);

		} else {
			yfmbLl.setVisibility(View.GONE);
			zfmbLl.setVisibility(View.GONE);
		}

		// uiType 2 edits a record through the single save button; the other types use the advise
		// and issue pair.
		if (uiType == 2) {
			mLlBtn.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.VISIBLE);
		} else {
			mLlBtn.setVisibility(View.VISIBLE);
			mBtnSave.setVisibility(View.GONE);
		}

	}

	/**
	 * Plain clicks are routed to onClick below; each verdict checkbox gets its own listener, which
	 * keeps the four mutually exclusive.
	 */
	public void initListener() {
		mBtnAdvice.setOnClickListener(this);
		mBtnQianfa.setOnClickListener(this);
		mCkNormal.setOnCheckedChangeListener(new NormalCheckListener());
		mCkUnNormal.setOnCheckedChangeListener(new UnNormalCheckListener());
		mCkKeYingxing.setOnCheckedChangeListener(new KeyiCheckListener());
		mCkWfpduan.setOnCheckedChangeListener(new WufaCheckListener());

		mRlTop.setOnClickListener(this);
		mLlTaijianReport.setOnClickListener(this);
		mLlCk1.setOnClickListener(this);
		mLlCk2.setOnClickListener(this);
		mLlCk3.setOnClickListener(this);
		mLlCk4.setOnClickListener(this);
		mLlResult.setOnClickListener(this);
		mBlankView.setOnClickListener(this);
		mLChartView.setOnClickListener(this);
		findViewById(R.id.rl_select).setOnClickListener(this);

		mBtnSave.setOnClickListener(this);
		mTvPreCheck.setOnClickListener(this);

		yfmbLl.setOnClickListener(this);
		zfmbLl.setOnClickListener(this);
	}

	/**
	 * Shows the loading panel, then posts a JSON id to an endpoint chosen by uiType. A successful
	 * reply goes to setData; a failed request or an unparsable reply hides the panel and shows a
	 * toast.
	 */
	public void initData() {
		mLlLoading.setVisibility(View.VISIBLE);

		resultDetail = mEtResult.getText().toString().trim();

		appid = PreferencesUtil.getString(ct, "appid");

		// uiType 2 sends tjId; 3 sends warningId as "id" and fmonId as "ids"; anything else sends
		// reportId.
		JSONObject json = new JSONObject();
		try {
			if (uiType == 2) {
				json.put("id", tjId);
			} else if (uiType == 3) {
				json.put("id", warningId);
				json.put("ids", fmonId);
			} else {
				json.put("id", reportId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = Constant.Server.URL_ANALYSISTJ;

		if (uiType == 2) {
			url = Constant.Server.URL_FETAL_MONITOR_GET;
		} else if (uiType == 3) {
			url = Constant.Server.URL_TJWARN_CUSTOMER_GET;
		}

		// The body is plain JSON here, unlike the submit requests, which encrypt theirs.
		OkHttpUtils.postString()
				.url(url)
				.content(json.toString())
				.addHeader("appId", appid)
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						mLlLoading.setVisibility(View.GONE);
						toast("请求失败");
					}

					@Override
					public void onResponse(String response, int id) {
						mLlLoading.setVisibility(View.GONE);
						//解密
						if (uiType != 2 && uiType != 3) {
							// Only the default uiType gets an encrypted reply; the replies for 2
							// and 3 go straight to Gson.
							response = AESOperator.decrypt(response, key);
						}
						LogUtil.y(response);

						Gson gson = new Gson();
						FetalMonitoringBean taijianDatas = gson.fromJson(response, FetalMonitoringBean.class);
						if (taijianDatas == null) { // an empty or undecryptable body
							toast("请求失败");
							return;
						}
                        mDataBean = taijianDatas.data;
						// A reply with success false shows the server message and leaves the views
						// empty.
						if (taijianDatas.success) {
							 setData(mDataBean);
						} else {
							toast(taijianDatas.message);
						}
					}
				});
	}

	/**
	 * Fills every view from the record and, when the record is already handled, locks the inputs.
	 * It then converts the heart rate, contraction and movement arrays into chart points. Does
	 * nothing for a null bean.
	 */
	private void setData(FetalMonitoringBean.DataBean dataBean) {
		if (dataBean != null) {
			String name = dataBean.name;
			mTvName.setText(name);
			mTvAge.setText(dataBean.age + "");
			// The pregnancy week comes from week for uiType 2, pregnantWeek for 3 and yz
			// otherwise.
			if (uiType == 2) {
				mTvYz.setText(dataBean.week + "");
			} else if (uiType == 3) {
				mTvYz.setText(dataBean.pregnantWeek + "");
			} else {
				mTvYz.setText(dataBean.yz + "");

				//填充孕妇及丈夫电话
				if (StringUtils.isNotEmpty(dataBean.yfMobile)) {
					yfmbTv.setText(dataBean.yfMobile);
				}

				if (StringUtils.isNotEmpty(dataBean.husMobile)) {
					zfmbTv.setText(dataBean.husMobile);
				}
			}

			// jhsc divided by 60000. A result string with a dot, such as "1.5", is shown as "1'5";
			// one without, such as "2", is shown as "2'".
			String time = String.valueOf(dataBean.jhsc / 1000 / 60);

			if (time.contains(".")) {
				time = time.replace(".", "'");
				mTvJhsc.setText(time);
			} else {
				mTvJhsc.setText(time + "'");
			}

			mTvJhsj.setText(dataBean.jhsj);

			if (uiType == 3) {
				mTvZxsj.setText(dataBean.consultationTime);
				mTvJhh.setText(dataBean.reportId);
			} else {
				mTvZxsj.setText(dataBean.zxsj);
				mTvJhh.setText(dataBean.jhh);
			}

			mEtResult.setTextColor(getResources().getColor(R.color.colorBlack77));

			List<String> riskFactors;
			// uiType 2 and 3 read riskFactors; the default type reads riskNames. If the list is
			// null, the grid gets no adapter.
			if (uiType == 2 || uiType == 3) {
				riskFactors = dataBean.riskFactors;
			} else {
				riskFactors = dataBean.riskNames;
			}

			if (riskFactors != null) {
				RiskAdapter adapter = new RiskAdapter(FetalMonitoringActivity.this, riskFactors);
				mGridView.setAdapter(adapter);
			}

			//胎监报告
			if (uiType == 2) {
				//status 1：正常，2：不正常，3：可疑型，4：无法判断
				if (dataBean.status == 1) {
					// Checking a box fires its listener, so resultOption and the other three boxes
					// follow the loaded verdict.
					mCkNormal.setChecked(true);
				} else if (dataBean.status == 2) {
					mCkUnNormal.setChecked(true);
				} else if (dataBean.status == 3) {
					mCkKeYingxing.setChecked(true);
				} else if (dataBean.status == 4) {
					mCkWfpduan.setChecked(true);
				}

				// reportStatus 1 keeps the save button blue and active; any other value greys it,
				// disables it and locks the inputs.
				if (dataBean.reportStatus == 1) {
					mBtnSave.setBackgroundColor(Color.parseColor("#1cb8ef"));
				} else {
					mBtnSave.setBackgroundColor(Color.parseColor("#ffb2b2b2"));
					setStatus();
					mBtnSave.setEnabled(false);
				}

				// The stored memo is shown after setStatus, so a locked record still shows its
				// text.
				mEtResult.setText(dataBean.memo);

			} else {
				//resultOption 1：正常，2：不正常，3：可疑型，4：无法判断
				if (dataBean.resultOption == 1) {
					mCkNormal.setChecked(true);
				} else if (dataBean.resultOption == 2) {
					mCkUnNormal.setChecked(true);
				} else if (dataBean.resultOption == 3) {
					mCkKeYingxing.setChecked(true);
				} else if (dataBean.resultOption == 4) {
					mCkWfpduan.setChecked(true);
				}

				// Status 1 or 2 greys and disables both buttons and locks the inputs; other
				// statuses leave them active.
				if (dataBean.status == 1 || dataBean.status == 2) {
					mBtnAdvice.setBackgroundColor(Color.parseColor("#ffb2b2b2"));
					mBtnQianfa.setBackgroundColor(Color.parseColor("#ffb2b2b2"));
					setStatus();
					mBtnAdvice.setEnabled(false);
                    mBtnQianfa.setEnabled(false);
				} else {
					mBtnAdvice.setBackgroundColor(Color.parseColor("#1cb8ef"));
					mBtnQianfa.setBackgroundColor(Color.parseColor("#1cb8ef"));
				}

				mEtResult.setText(dataBean.resultDetail);
			}

			//上次监护信息
			if (dataBean.previousHours != 0 ) {
				mTvPreHour.setText(String.format(getResources().getString(R.string.pre_hour), dataBean.previousHours));
				mTvPreDetail.setText(dataBean.previousResultDetail);

				mPreviousResultId = dataBean.previousResultId;
			} else {
				mLlPre.setVisibility(View.GONE);
			}


			if (dataBean != null) {
				//胎心率曲线图
				dataOfTxl = dataBean.dataOfTxl;
				if (dataOfTxl != null) {
					for (int i = 0; i < dataOfTxl.size(); i++) {
						//胎心率数据集合
						txlList = dataOfTxl.get(i);

						// Empty or null samples are skipped; a sample must hold at least two
						// values, since index 1 is read.
						if (txlList != null && txlList.size() > 0) {
							//胎心率时间
							txlTime = txlList.get(0);
							//胎心率数值
							txlValue = txlList.get(1);

							txlPoint.add(new TaixinChartView.Point(txlTime, txlValue));
						}
					}

					mTxView.setTxlPoint(this, txlPoint, 1);
				}

				//宫缩曲线图
				dataOfGs = dataBean.dataOfGs;

				if (dataOfGs != null) {
					for (int i = 0; i < dataOfGs.size(); i++) {
						//宫缩数据
						gslist = dataOfGs.get(i);

						// Each contraction sample is read as time at index 0 and value at index 1.
						gstime = gslist.get(0);
						gsvalue = gslist.get(1);
						gsPoint.add(new GongsuoChartView.Point(gstime, gsvalue));
					}
					mGsView.setGsPoint(this, gsPoint, 1);
				}

                //胎动列表
				dataOfTd = dataBean.dataOfTd;

				if (dataOfTd != null) {
                    for (int i = 0; i < dataOfTd.size(); i++) {
                        tdPoint = dataOfTd.get(i);
                        tdPointList.add(tdPoint);
                    }
					// Movement values are drawn by the contraction view, not by a separate view.
					mGsView.setTdPoint(this, tdPointList, 1);
				}


			}
		}
	}

	/**
	 * Makes the verdict read-only: the row taps, the dropdown opener and the result field stop
	 * responding. The input hint is blanked so a locked field does not ask for input.
	 */
	private void setStatus() {
		mLlCk1.setOnClickListener(null);
		mLlCk2.setOnClickListener(null);
		mLlCk3.setOnClickListener(null);
		mLlCk4.setOnClickListener(null);
		mEtResult.setEnabled(false);
		findViewById(R.id.rl_select).setOnClickListener(null);
		if (mEtResult.getHint().toString().contains("输入你的判断结果")) {
			mEtResult.setHint("");
		}
	}

	/**
	 * All view clicks of this activity land here; the base class gets the event first through
	 * super.onClick.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.rl_top:
				hideInput();
				break;

			case R.id.ll_taijian_report:
				hideInput();
				break;

			// Calls go through the toTel confirmation, and only when the row holds a non-blank
			// number.
			case R.id.yfmbLl:
				String tel = yfmbTv.getText().toString().trim();
				if (!StringUtils.isEmpty(tel)) {
					toTel(tel);
				}
				break;

			case R.id.zfmbLl:
				String zftel = zfmbTv.getText().toString().trim();
				if (!StringUtils.isEmpty(zftel)) {
					toTel(zftel);
				}
				break;

			case R.id.tv_precheck:
				//查看上次监护报告
				Intent intent = new Intent(FetalMonitoringActivity.this, FetalMonitoringActivity.class);
				intent.putExtra("reportId", mPreviousResultId);
				startActivity(intent);
				break;

			case R.id.linear_chartview:
				hideInput();
				// Taps on the chart area are counted, and two within 500 ms open the full chart
				// screen.
				setClickCountAndTime();
				break;

			case R.id.ll_result:
				hideInput();
				break;

			case R.id.ll_ck1:
				// A row tap clears the other three flags and toggles its own box. The box listener
				// then unchecks the others and sets resultOption.
				unNormalChecked = false;
				keyixingChecked = false;
				wufapanduanChecked = false;
				if (!normalChecked) {
					mCkNormal.setChecked(true);
				} else {
					mCkNormal.setChecked(false);
				}
				// The dropdown text is cleared because its choices depend on the verdict just
				// changed.
				mTvSelect.setText("");
				break;

			case R.id.ll_ck2:
				normalChecked = false;
				keyixingChecked = false;
				wufapanduanChecked = false;
				if (!unNormalChecked) {
					mCkUnNormal.setChecked(true);
				} else {
					mCkUnNormal.setChecked(false);
				}
				mTvSelect.setText("");
				break;

			case R.id.ll_ck3:
				normalChecked = false;
				unNormalChecked = false;
				wufapanduanChecked = false;
				if (!keyixingChecked) {
					mCkKeYingxing.setChecked(true);
				} else {
					mCkKeYingxing.setChecked(false);
				}
				mTvSelect.setText("");
				break;

			case R.id.ll_ck4:
				normalChecked = false;
				unNormalChecked = false;
				keyixingChecked = false;
				if (!wufapanduanChecked) {
					mCkWfpduan.setChecked(true);
				} else {
					mCkWfpduan.setChecked(false);
				}
				mTvSelect.setText("");
				break;

			case R.id.rl_select:
				// With no verdict there is no list to show, so the dropdown opens only for
				// resultOption 1 to 4.
				if (resultOption != 0) {
					initPopupWindow(initContentView());
				}
				break;

			//建议门诊处理
			case R.id.btn_advice_to_menzhen:
				// A record with status 1 counts as already read ("已解读") and is not resubmitted.
				if (mDataBean != null && mDataBean.status == 1) {
					toast("已解读");
				} else {
					loadDataAdvice();
				}
				break;

			//确定签发
			case R.id.btn_qianfa:
				if (mDataBean != null && mDataBean.status == 1) {
					toast("已解读");
				} else {
					loadDataQianfa();
				}
				break;

			//保存
			case R.id.btn_save:
				save();
				break;

			case R.id.blank_view:
				hideInput();
				break;

			default:
				break;
		}
	}

	/**
	 * 跳转电话界面
	 */
	private void toTel(final String tel) {
		// Asks for confirmation first; only the positive button starts ACTION_CALL with a tel: URI
		// built from the number.
		new AlertDialogEx.Builder(ct)
				.setTitle("呼叫确认")
				.setMessage("请确定您呼叫了号码：\r\n\r\n" + tel)
				.setPositiveButton("确定", new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
					}
				}, true)
				.setNegativeButton("取消", null, true)
				.show();
	}

	/**
	 * 初始化下拉框布局
	 */
	private View initContentView() {

		// Builds the dropdown list for the current resultOption. A tap on an entry copies its text
		// into mTvSelect and closes the popup.
		View view = getLayoutInflater().inflate(R.layout.dig_select_dutu, null);
		mLvDutu = (ListView) view.findViewById(R.id.lv_dutu);

		List<String> item = null;
		if (resultOption == 1) {
			item = Arrays.asList(normalItem);
		} else if (resultOption == 2) {
			item = Arrays.asList(unNormalItem);
		} else if (resultOption == 3) {
			item = Arrays.asList(keyixingItem);
		} else if (resultOption == 4) {
			item = Arrays.asList(wufapanduItem);
		}

		DutuAdapter dutuAdapter = new DutuAdapter(FetalMonitoringActivity.this, item);
		mLvDutu.setAdapter(dutuAdapter);

		// Captured as final so the anonymous click listener can read the list chosen above.
		final List<String> finalItem = item;
		mLvDutu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTvSelect.setText(finalItem.get(position));

				// mDutuWindow is assigned by initPopupWindow after this view is built, and a tap
				// can only happen once the popup is showing.
				mDutuWindow.dismiss();
			}
		});

		return view;
	}

	/**
	 * Creates a full-width, focusable popup that closes on outside touches, then waits until the
	 * root layout has a size before showing it at the bottom.
	 */
	private void initPopupWindow(View view) {
		mDutuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDutuWindow.setFocusable(true);
		mDutuWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches close the popup.
		mDutuWindow.setBackgroundDrawable(new BitmapDrawable());
		mDutuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		// Re-posts itself every 5 ms until rl_all exists and has a non-zero width and height.
		// Showing a popup over a view that has not been laid out can fail.
		Runnable showPopWindowRunnable = new Runnable() {

			@Override
			public void run() {
				View view = findViewById(R.id.rl_all);
				if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
					mDutuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					mHandler.removeCallbacks(this);
				} else {
					mHandler.postDelayed(this, 5);
				}
			}
		};
		mHandler.post(showPopWindowRunnable);

	}

	/**
	 * 处理点击事件
	 */
	private void setClickCountAndTime() {
		// Example: the first tap (count 1) records the time and makes the count 2. A second tap
		// 300 ms later is under 500 ms, so the chart screen opens and the count returns to 1. A
		// tap after 800 ms only resets the time, so the next tap is measured against it.
		if (clickCount % 2 == 1) {
			//如果是单数
			preClickTime = System.currentTimeMillis();
			clickCount++;
		} else if (clickCount % 2 == 0) {
			long curTime = System.currentTimeMillis();

			if (curTime - preClickTime < 500) {
				//判断500ms内是否点击两次
				doubleClick();
				preClickTime = System.currentTimeMillis();
				clickCount--;
			} else {
				preClickTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * 双击事件跳转
	 */
	private void doubleClick() {
		// Forwards every id and uiType unchanged, so the chart screen can load the same record.
		Intent intent = new Intent(FetalMonitoringActivity.this, ChartviewActivity.class);

		intent.putExtra("id", tjId);
		intent.putExtra("reportId", reportId);
		intent.putExtra("warningId", warningId);
		intent.putExtra("fmonId", fmonId);
		intent.putExtra("uiType", uiType);
		startActivity(intent);
	}

	/**
	 * 确定签发
	 */
	private void loadDataQianfa() {
		// Submits the verdict as issued (ok true). On success, uiType 3 broadcasts
		// "solrelin.warning.data.taijina" locally and finishes; other types go to
		// ReportInterpretationActivity.
		ok = true;
		JSONObject jo = new JSONObject();

		selectResult = mTvSelect.getText().toString().trim();
		resultDetail = mEtResult.getText().toString().trim();
		String recordId = reportId;
		String url = Constant.Server.URL_ANALYSISPP;

		// Without a reportId, the record is addressed by fmonId through the other analysis
		// endpoint.
		if (TextUtil.isEmpty(reportId)) {
			recordId = fmonId;
			url = Constant.Server.URL_ANALYSISPP_OTHER;
		}

		try {
			jo.put("reportId", recordId);
			jo.put("ok", ok);
			jo.put("resultOption", resultOption);
			// Example: dropdown "早减，请立即就医" and typed "x" give "早减，请立即就医\nx"; an empty dropdown
			// sends only the typed text.
			jo.put("resultDetail", TextUtil.isEmpty(selectResult) ? resultDetail : selectResult + "\n" + resultDetail);

			// The whole JSON body is AES-encrypted with key before posting; the reply is parsed as
			// plain JSON.
			String jsons = AESOperator.encrypt(jo.toString(), key);
			OkHttpUtils.postString()
					.url(url)
					.content(jsons)
					.addHeader("appId", appid)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							toast("请求失败");
						}

						@Override
						public void onResponse(String response, int id) {
							Gson gson = new Gson();
							FetalMonitoringBean fetalMonitoringBean = gson.fromJson(response, FetalMonitoringBean.class);
							if (fetalMonitoringBean.success) {
								toast("签发成功");
								if (uiType == 3) {
									Intent intent = new Intent("solrelin.warning.data.taijina");
									LocalBroadcastManager.getInstance(FetalMonitoringActivity.this).sendBroadcast(intent);

									finish();
								} else {
									ActivitySwitcher.getInstance().gotoActivity(FetalMonitoringActivity.this, ReportInterpretationActivity.class);
								}
							} else {
								toast(fetalMonitoringBean.message);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same request as loadDataQianfa but with ok false, meaning referral to the clinic. On success
	 * it sends no broadcast; uiType 3 finishes and the others go to ReportInterpretationActivity.
	 */
	private void loadDataAdvice() {
		ok = false;
		JSONObject jo = new JSONObject();

		selectResult = mTvSelect.getText().toString().trim();
		resultDetail = mEtResult.getText().toString().trim();
		String recordId = reportId;
		String url = Constant.Server.URL_ANALYSISPP;

		if (TextUtil.isEmpty(reportId)) {
			recordId = fmonId;
			url = Constant.Server.URL_ANALYSISPP_OTHER;
		}

		try {
			jo.put("reportId", recordId);
			jo.put("ok", ok);
			jo.put("resultOption", resultOption);
			jo.put("resultDetail", TextUtil.isEmpty(selectResult) ? resultDetail : selectResult + "\n" + resultDetail);

			String jsons = AESOperator.encrypt(jo.toString(), key);
			OkHttpUtils.postString()
					.url(url)
					.content(jsons)
					.addHeader("appId", appid)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							toast("请求失败");
						}

						@Override
						public void onResponse(String response, int id) {
							Gson gson = new Gson();
							FetalMonitoringBean fetalMonitoringBean = gson.fromJson(response, FetalMonitoringBean.class);
							if (fetalMonitoringBean.success) {
								toast("建议门诊解读成功");
								if (uiType == 3) {
									finish();
								} else {
									ActivitySwitcher.getInstance().gotoActivity(FetalMonitoringActivity.this, ReportInterpretationActivity.class);
								}

							} else {
								toast(fetalMonitoringBean.message);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves a uiType 2 record by tjId through RequestTask, with the verdict as status and the
	 * combined text as memo, then returns to ReportInterpretationActivity.
	 */
	private void save() {
		selectResult = mTvSelect.getText().toString().trim();
		resultDetail = mEtResult.getText().toString().trim();

		JSONObject jo = new JSONObject();

		try {
			jo.put("id", tjId);
			jo.put("status", resultOption);
			jo.put("memo", TextUtil.isEmpty(selectResult) ? resultDetail : selectResult + "\n" + resultDetail);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new RequestTask(ct, "/monitor/fetal/monitor/result/save", jo,
				new RequestTask.RequestListener() {

					@Override
					public void responseResult(JSONObject jsonObject) {
						// The navigation flag is true only for uiType 2, the only type that shows
						// the save button.
						boolean jc = uiType == 2;
						ActivitySwitcher.getInstance().gotoActivity(ct, ReportInterpretationActivity.class, jc);
					}

					@Override
					public void responseException(String errorMessage) {
						// No toast while the activity is finishing or when the message is "登录失效".
						if (!isFinishing() && !errorMessage.equals("登录失效")) {
							CommonUtil.makeCustomerToast(ct, errorMessage);
						}
					}
				}, false, null).execute();
	}

	public class NormalCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the others fires their listeners, which set resultOption to 0. Assigning
			// 1 after those calls keeps the final value correct.
			if (isChecked) {
				normalChecked = true;
				mCkUnNormal.setChecked(false);
				mCkKeYingxing.setChecked(false);
				mCkWfpduan.setChecked(false);
				resultOption = 1;
			} else {
				normalChecked = false;
				resultOption = 0;
			}
		}
	}

	/**
	 * Same pattern as NormalCheckListener, for verdict 2; resultOption is assigned after the
	 * cascade so the others' resets do not undo it.
	 */
	public class UnNormalCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				unNormalChecked = true;
				mCkNormal.setChecked(false);
				mCkKeYingxing.setChecked(false);
				mCkWfpduan.setChecked(false);
				resultOption = 2;
			} else {
				unNormalChecked = false;
				resultOption = 0;
			}
		}
	}

	/**
	 * Same pattern for verdict 3, suspicious; it also clears the other three boxes before storing
	 * its option.
	 */
	public class KeyiCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				keyixingChecked = true;
				mCkNormal.setChecked(false);
				mCkUnNormal.setChecked(false);
				mCkWfpduan.setChecked(false);
				resultOption = 3;
			} else {
				keyixingChecked = false;
				resultOption = 0;
			}
		}
	}

	/**
	 * Same pattern for verdict 4, cannot judge.
	 */
	public class WufaCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				wufapanduanChecked = true;
				mCkNormal.setChecked(false);
				mCkUnNormal.setChecked(false);
				mCkKeYingxing.setChecked(false);
				resultOption = 4;
			} else {
				wufapanduanChecked = false;
				resultOption = 0;
			}
		}
	}

    //-------------------上次解读记录-----------------
    private LinearLayout mLlPre;//上次解读记录
    /**
     * Filled by setData only when previousHours is non-zero; mPreviousResultId is the reportId
     * that tv_precheck opens.
     */
    private TextView mTvPreHour;
    private TextView mTvPreDetail;
    private String mPreviousResultId;

    //查看上次监护报告
    private TextView mTvPreCheck;
}
