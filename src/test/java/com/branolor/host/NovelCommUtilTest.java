package com.branolor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NovelCommUtilTest extends GameServerTestCase {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Object> answers = new ArrayList<>();

	/** The caller's receiver: keeps each answer. */
	private final AsynchHttpReceiver receiver = new AsynchHttpReceiver() {
		public void receiveUserID(String userID) {
			answers.add(userID);
		}

		public void receiveUserInfo(String name, int level, int hp, int atk, int def, int coin, int bead) {
			answers.add(Arrays.asList(name, level, hp, atk, def, coin, bead));
		}

		public void receiveError(Throwable error, String str) {
			answers.add(error);
		}

		public void receiveError(Throwable error, JSONObject json) {
			answers.add(json);
		}
	};

	private Object answer() {
		idleUntil(() -> !answers.isEmpty());
		return answers.remove(0);
	}

	@Test
	public void generatesUserIdsAndGetsTheirInfo() {
		NovelCommUtil.generateUserID(context, receiver, "pass1");
		String userId = (String) answer();
		NovelCommUtil.generateUserID(context, receiver, "pass2");
		assertNotEquals(userId, answer());

		NovelCommUtil.getUserInfo(userId, context, receiver);
		assertEquals(Arrays.asList("player" + userId, 10, 500, 3, 100, 1, 2), answer());
	}

	@Test
	public void errorsReachTheReceiver() throws Exception {
		NovelCommUtil.getUserInfo("no-such-user", context, receiver);
		assertEquals("unknown user", ((JSONObject) answer()).getString("error"));

		withServerDown(() -> {
			NovelCommUtil.generateUserID(context, receiver, "pass");
			assertTrue(answer() instanceof Throwable);
		});
	}
}
