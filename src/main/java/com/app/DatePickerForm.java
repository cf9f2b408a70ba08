/*
 * Shows a native date-entry form over the current display and, when confirmed, reports the chosen
 * date as a dd-MM-yyyy string to the screen passed to show() through its onEvent, then hands the
 * display back to the home screen. The form starts on today's date, and setDateFromString can
 * replace it before showing. The mode field picks which event name is sent.
 */
package com.app;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import lib.controller.ScreenManager;
import unnamed.BaseScreen;

public final class DatePickerForm extends Form implements CommandListener {

	private DateField dateField;

	private BaseScreen callback;

	private Command okCommand = new Command("Chon", Command.OK, 2);

	private Command cancelCommand = new Command("Huy", Command.CANCEL, 1);

	private String mode = "";

	// Constructor
	public DatePickerForm(String title) {

		super(title);

		// Tạo field chọn ngày
		dateField = new DateField("Bam phim giua de thay doi", DateField.DATE);

		// Gán ngày hiện tại
		dateField.setDate(Calendar.getInstance().getTime());

		// Thêm vào form
		this.append(dateField);

		// Thêm command
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);

		// Đăng ký xử lý sự kiện
		this.setCommandListener(this);
	}

	// Set ngày từ chuỗi
	public final void setDateFromString(String dateStr) {

		// The string is turned into milliseconds by ActionLink and wrapped in a Date so the field
		// can display it.
		dateField.setDate(new Date(ActionLink.parseDateToMillis(dateStr)));
	}

	// Hiển thị form
	public final void show(BaseScreen callback) {

		// The callback must be stored before any command arrives, because commandAction reports to
		// it without a null check.
		this.callback = callback;

		Display.getDisplay(ScreenManager.instance.getMidlet()).setCurrent(this);
	}

	// Xử lý khi bấm nút
	public final void commandAction(Command cmd, Displayable d) {

		// Any command other than cancel counts as confirmation; cancel skips the callback but
		// still returns to the home screen below.
		if (cmd != cancelCommand) {

			if (mode.equals("from")) {

				callback.onEvent("okfrom",
						new Object[] { formatDate(dateField.getDate()) });

			} else if (mode.equals("to")) {

				callback.onEvent("okto",
						new Object[] { formatDate(dateField.getDate()) });

			} else {

				// With mode empty, as it starts, this branch runs and sends a second element "0"
				// along with the date.
				callback.onEvent("okdate", new Object[] {
						formatDate(dateField.getDate()), "0" });
			}
		}

		// Quay lại màn hình chính
		Display.getDisplay(ScreenManager.instance.getMidlet()).setCurrent(
				ScreenManager.instance.getHomeScreen());
	}

	// Format Date -> dd-MM-yyyy
	public static String formatDate(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so day 5 with MONTH 2 gives "05-03-" followed by the
		// year.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		StringBuffer sb = new StringBuffer();

		sb.append(day < 10 ? "0" : "").append(day).append("-");
		sb.append(month < 10 ? "0" : "").append(month).append("-");
		// Four-digit years have no padding; only a year below 10 gets a leading zero.
		sb.append(year < 10 ? "0" : "").append(year);

		return sb.toString();
	}
}
