/*
 * Checks, through Robolectric, that the app started by AppRun.start first shows WhatsonFragment2
 * in content_frame and that each row of the left drawer swaps in its own screen, both with the
 * usual five rows and with the extra row that TixdevApplication.enableSynerelAR adds.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.model.DrawerItem;
import com.synerel.sff12.venue.VenueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOverToMainScreenWhoseDrawerOpensEachScreen() {
		TixdevActivity main = AppRun.start();
		assertTrue(shown(main) instanceof WhatsonFragment2);

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String[] names = { "Home", "Program", "Venues", "Account", "More" };
		Class<?>[] screens = { WhatsonFragment2.class, ProgramFragment.class, VenueFragment.class,
				AccountFragment.class, MoreFragment.class };
		assertEquals(names.length, drawer.getCount());
		// Going from the last row down means every click, Home's included, replaces some other
		// screen, so no assertion can pass just because its screen was already shown.
		for (int i = names.length - 1; i >= 0; i--) {
			assertEquals(names[i], ((DrawerItem) drawer.getItemAtPosition(i)).getItemName());
			drawer.performItemClick(null, i, i);
			AppRun.settle(100);
			assertTrue(screens[i].isInstance(shown(main)));
		}
	}

	@Test
	public void withTheSynerelARRowTheLastRowStillOpensMore() {
		// The flag is static, so the finally resets it to keep it out of later tests; with it on,
		// More moves to position 5.
		TixdevApplication.enableSynerelAR = true;
		try {
			TixdevActivity main = AppRun.start();
			ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
			assertEquals("More", ((DrawerItem) drawer.getItemAtPosition(5)).getItemName());
			drawer.performItemClick(null, 5, 5);
			AppRun.settle(100);
			assertTrue(shown(main) instanceof MoreFragment);
		} finally {
			TixdevApplication.enableSynerelAR = false;
		}
	}

	static Fragment shown(TixdevActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
