package com.app.voixme;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.app.voixme.ui.HomeSIP;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void homeStarts() {
		HomeSIP home = Robolectric.buildActivity(HomeSIP.class).setup().get();
		assertNotNull(home.getTabHost());
	}
}
