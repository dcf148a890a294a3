/*
 * Shows a dialog with two cyclic wheels, a whole part from 3 to 25 and one decimal digit, and
 * returns the chosen value as a float. The constructor inflates the layout. initNumberPicker must
 * run before show, because it builds the wheels that getNumber reads. show wires the confirm and
 * cancel buttons.
 */
package com.bridarix.view.widget.wheelview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bridarix.R;

public class NumberPicker {

	private Context context;

	private WheelView mWv_round;
	private WheelView mWv_decimal;
	private View view;

	public NumberPicker(Context context) {
		this.context = context;

		view = LayoutInflater.from(context).inflate(
				R.layout.dlg_number_picker, null);
		setView(view);
	}

	public interface NumberPickerListener {
		public void dataPick(float number);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/* Sets up the integer wheel (3-25) and the single-digit decimal wheel */
	public void initNumberPicker(int round, int decimal) {

		mWv_round = (WheelView) view.findViewById(R.id.round_number);
		mWv_round.setAdapter(new NumericWheelAdapter(3, 25));
		mWv_round.setCyclic(true);
		// Wheel indexes start at 3, so a round of 7 selects index 4.
		mWv_round.setCurrentItem(round-3);

		mWv_decimal = (WheelView) view.findViewById(R.id.decimal_number);
		mWv_decimal.setAdapter(new NumericWheelAdapter(0, 9));
		mWv_decimal.setCyclic(true);
		mWv_decimal.setCurrentItem(decimal);

		OnWheelChangedListener wheelListener_round = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};

		OnWheelChangedListener wheelListener_decimal = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};

		mWv_round.addChangingListener(wheelListener_round);
		mWv_decimal.addChangingListener(wheelListener_decimal);
	}

	public void show(final NumberPickerListener l) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		Window window = dialog.getWindow();
		// The content view is set on the window after show, so the picker layout replaces the
		// dialog's own content.
		window.setContentView(view);
		window.setGravity(-33);
		
		Button submit = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button cancel = (Button) view.findViewById(R.id.btn_datetime_cancle);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (l != null) {
					try {
						// An exception from the listener is only printed, and the dialog is
						// dismissed either way.
						l.dataPick(getNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private float getNumber() {
		int round = mWv_round.getCurrentItem()+3;
		int decimal = mWv_decimal.getCurrentItem();

		// Rebuilds the value from text: index 4 and decimal 5 give "7.5", which parses to 7.5f.
		String s = round + "." + decimal;
		return Float.valueOf(s);
	}
}
