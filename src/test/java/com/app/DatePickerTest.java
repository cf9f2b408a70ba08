package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import lib.controller.AppController;
import unnamed.BaseScreen;

/** DatePickerForm (no caller yet): the native date form, OK sends the date, both commands return home. */
public class DatePickerTest {
	static final Vector<String> heard = new Vector<String>();
	/** The screen that asks for a date. */
	static final BaseScreen caller = new BaseScreen() {
		public void onEvent(String event, Object[] data) {
			heard.add(event + Arrays.asList(data));
		}
	};

	/** Shows the form preset to 05-03-2024 and chooses one of its commands as the phone's soft key does. */
	static void pick(String label) throws Exception {
		Phone.start();
		Display display = Display.getDisplay(AppController.instance.getMidlet());
		DatePickerForm form = new DatePickerForm("Ngày");
		form.setDateFromString("05-03-2024");
		form.show(caller);
		Thread.sleep(300);
		assertSame(form, display.getCurrent());
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		Vector<?> commands = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				access.commandAction(command, form);
			}
		}
		Thread.sleep(300);
		assertSame(AppController.instance, display.getCurrent());
	}

	@Test
	public void okSendsTheDateCancelSendsNothing() throws Exception {
		pick("Chon");
		pick("Huy");
		assertEquals("[okdate[05-03-2024, 0]]", heard.toString());
	}
}
