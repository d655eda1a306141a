package com.zaltator.secondary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.secondary.model.event.UpdateUIDataEvent;

import de.greenrobot.event.EventBus;

/**
 * Registered by the wait-for-score screen for "exam_finshed_action": a finished exam makes the
 * practice exam lists reload their data.
 */
public class ExamFinshedReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action posts the event, and a null intent posts nothing, so the lists reload
        // for nothing else.
        if (intent != null && "exam_finshed_action".equals(intent.getAction())) {
            EventBus.getDefault().post(new UpdateUIDataEvent());
        }
    }
}
