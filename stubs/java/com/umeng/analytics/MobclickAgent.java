/* Stand-in for the Umeng analytics SDK (not served here): records what the app gives it, nothing more. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static EScenarioType scenarioType;
    public static final List<String> events = new ArrayList<>();

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        events.add(eventId + values);
    }
}
