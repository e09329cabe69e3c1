/*
 * Logs in, opens ModiInfo and waits for the server's profile to fill the fields. It then changes
 * sex, birthday, email and QQ, and saves. It checks that the screen closes with a success toast,
 * that the local UserInfo row holds the new values, and that a fresh ModiInfo shows them again.
 */
package com.biz.reg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.biz.main.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 edit profile: ModiInfo shows the stand-in's profile, saves the edits, shows them again. */
public class ModiInfoTest extends AccountSteps {

	@Test
	public void editedProfileIsSavedAndShownAgain() {
		login("13800000001", "123456");
		ModiInfo m = start(ModiInfo.class);
		until(() -> text(m, R.id.nicknameedit).equals("小张"));
		assertEquals("小张", text(m, R.id.nicknameedit));
		assertEquals("张三", text(m, R.id.realnameedit));
		assertEquals("1985-06-01", text(m, R.id.dateedit));
		assertEquals("zhang@example.com", text(m, R.id.emailedit));
		assertTrue(((RadioButton) m.findViewById(R.id.radioMale)).isChecked());

		((RadioButton) m.findViewById(R.id.radioFemale)).performClick();
		// Focusing the date field opens a DatePickerDialog. Its month is zero-based, so
		// updateDate(1990, 4, 20) shows as 1990-05-20.
		m.findViewById(R.id.dateedit).requestFocus();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(1990, 4, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> text(m, R.id.dateedit).equals("1990-05-20"));
		type(m, R.id.emailedit, "z3@example.com");
		type(m, R.id.qqedit, "12345");
		click(m, R.id.finreg);
		// Saving waits on the server, so the screen is still open right after the tap and closes
		// only when the answer arrives.
		assertFalse(m.isFinishing());
		until(m::isFinishing);
		assertEquals("资料修改成功!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] { "101", "女", "1990-05-20", "z3@example.com" }, userRow("user_id", "sex", "birthday", "email"));

		ModiInfo again = start(ModiInfo.class);
		until(() -> text(again, R.id.dateedit).equals("1990-05-20"));
		assertTrue(((RadioButton) again.findViewById(R.id.radioFemale)).isChecked());
		assertEquals("1990-05-20", text(again, R.id.dateedit));
		assertEquals("z3@example.com", text(again, R.id.emailedit));
		assertEquals("12345", text(again, R.id.qqedit));
		// The real name, which was not edited, comes back unchanged.
		assertEquals("张三", text(again, R.id.realnameedit));
	}
}
