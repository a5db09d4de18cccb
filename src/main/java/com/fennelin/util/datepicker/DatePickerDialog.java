/*
 * A dialog with a DatePicker above a confirm button. It is built only through Builder, and on
 * confirm it formats the chosen date as year-month-day, passes it to a listener and then dismisses
 * itself.
 */
package com.fennelin.util.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * 选择日期的对话框：确定后以 "yyyy-MM-dd" 回调选中的日期。
 */
public class DatePickerDialog extends Dialog {
	private final DatePicker datePicker;

	/**
	 * Private so that only Builder.create builds the dialog and wires up the confirm button.
	 */
	private DatePickerDialog(Context context, DatePicker datePicker, Button confirmButton) {
		super(context);
		this.datePicker = datePicker;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(confirmButton);
		setContentView(layout);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * month 从 0 开始，与 Calendar.MONTH 相同。
		 */
		public DatePickerDialog create(int year, int month, int day, final OnDateSetListener listener) {
			DatePicker picker = new DatePicker(context);
			// No change listener is set; the date is read only when confirm is tapped.
			picker.init(year, month, day, null);
			Button confirm = new Button(context);
			confirm.setText(com.fennelin.locker.R.string.confirm);
			final DatePickerDialog dialog = new DatePickerDialog(context, picker, confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePicker p = dialog.datePicker;
					// getMonth counts from 0, so 1 is added and month index 0 prints as 01.
					// Locale.US keeps the digits ASCII. The listener must not be null, because it
					// is called without a check.
					listener.onDateSet(String.format(Locale.US, "%04d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth()));
					dialog.dismiss();
				}
			});
			return dialog;
		}

		public interface OnDateSetListener {
			void onDateSet(String date);
		}
	}
}
