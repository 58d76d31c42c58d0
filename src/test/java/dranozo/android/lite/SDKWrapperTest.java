/*
 * Launches the app before each test and takes the SDKWrapper that GameActivity passed as argument
 * 4 of the engine's onCreate, so every call goes through the same object the engine holds. The
 * tests check that ad and gate requests complete with the caller's id, that volumes are stored and
 * reported, and what the icon size, event and review calls write to the SDKWrapper and DranoZo log
 * tags.
 */
package dranozo.android.lite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import dranozo.sdk.DranoZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static dranozo.android.LaunchTest.launch;
import static dranozo.android.ShadowGameNative.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The engine uses the SDKWrapper that GameActivity handed to it in onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
  private SDKWrapper sdk;

  @Before
  public void launchAndTakeTheEnginesSDK() throws Exception {
    launch();
    // Argument 4 of the first onCreate call is the wrapper; launch clears the log first, so index
    // 0 is this test's launch.
    sdk = (SDKWrapper) calls("onCreate").get(0)[4];
  }

  private static List<String> logged(String tag) {
    List<String> messages = new ArrayList<>();
    // Only the message text is kept, in logging order.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void adsAndGatesCompleteWithTheCallersId() {
    sdk.showAd("continue", 42L);
    sdk.showGate("parents", 7L);

    // The ad completes with its caller's id, 42; the gate completes with 7 and false.
    assertArrayEquals(new Object[] {42L}, calls("onAdCompleted").get(0));
    assertArrayEquals(new Object[] {7L, false}, calls("onGateCompleted").get(0));
  }

  @Test
  public void volumesAreReadBackAndTheEngineIsTold() {
    sdk.setMusicVolume(0.25f);
    sdk.setSoundVolume(0.5f);

    assertEquals(0.25f, sdk.getMusicVolume(), 0f);
    assertEquals(0.5f, sdk.getSoundVolume(), 0f);
    // Each setter both stores its value and sends one onVolumeChanged.
    assertEquals(2, calls("onVolumeChanged").size());
  }

  @Test
  public void iconSizeReviewEventsAndCheatModeReachTheSDK() {
    sdk.setIconSize(DranoZo.ICON_Large);
    sdk.setIconSize(DranoZo.ICON_Large - 1);
    sdk.logEvent("level", 3, 1, 12, "won", null, null);

    assertFalse(sdk.requestReviewIfRelevant());
    assertFalse(sdk.isCheatModeOn());
    // ICON_Large is logged as LARGE (1) and the value below it as SMALL (0), after the setup line
    // written during launch.
    assertEquals(Arrays.asList("[!!!] DranoZo.setup: active", "[!!!] DranoZo.setIconSize: LARGE (1)",
        "[!!!] DranoZo.setIconSize: SMALL (0)", "[!!!] DranoZo.logEvent: level",
        "[!!!] DranoZo.requestReviewIfRelevant"), logged("SDKWrapper"));
    // subList(1, 4) skips the tag's first entry, written before these calls, and keeps the three
    // logged by them.
    assertEquals(Arrays.asList("setIconSize: 1", "setIconSize: 0", "logEvent: level 3 1 12 won null null"),
        logged("DranoZo").subList(1, 4));
  }
}
