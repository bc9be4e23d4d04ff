/*
 * Binds an answer's digg and bury toggles to a DiggBuryLayout and keeps the Answer object, the
 * views and the server in step. bind paints the layout from the answer's flags and count, then
 * installs throttled click listeners. Each click changes the answer's fields in place and updates
 * the views at once, before the request is sent. Only when the API reports success is a
 * DiggBuryEvent with the answer's current state posted on the message bus. A failed or empty
 * response leaves the local change in place. Locally the two states exclude each other: a digg
 * click always clears bury, and a bury click clears an active digg.
 */
package com.ss.android.wenda.list.a;

import android.view.View;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.list.AnswerListLogger;

public class DiggBuryBinder {

    /**
     * When this is null, bind returns without touching anything.
     */
    private DiggBuryLayout diggBuryLayout;
    private String questionId;
    private String extraJson;

    public DiggBuryBinder(DiggBuryLayout layout, String qid, String extra) {
        diggBuryLayout = layout;
        questionId = qid;
        extraJson = extra;
    }

    /**
     * Both listeners capture this same Answer instance, so every later click changes the caller's
     * object. Binding again replaces both listeners with ones for the new answer.
     */
    public void bind(final Answer answer) {
        if (diggBuryLayout == null || answer == null) {
            return;
        }

        updateViews(answer);
        diggBuryLayout.setDiggClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onDiggClick(answer);
            }
        });
        diggBuryLayout.setBuryClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onBuryClick(answer);
            }
        });
    }

    public void unbind() {
        diggBuryLayout.setOnClickListener(null);
    }

    /**
     * is_digg and is_buryed are read as flags, where a value above zero means set. The count label
     * is hidden when digg_count is zero or less. The answer id is stored on the layout under
     * tag_bind_id.
     */
    protected void updateViews(Answer answer) {
        diggBuryLayout.setDiggStatus(answer.is_digg > 0);
        diggBuryLayout.setDiggCount(answer.digg_count);
        diggBuryLayout.setDiggCountVisibility(answer.digg_count > 0);
        diggBuryLayout.setBuryStatus(answer.is_buryed > 0);
        diggBuryLayout.setTag(R.id.tag_bind_id, answer.ansid);
    }

    private void onDiggClick(final Answer answer) {
        // Subtracting from 1 flips the flag, 0 to 1 or 1 to 0, and the count follows it: 5 becomes
        // 6 on digg and goes back to 5 on undo.
        answer.is_digg = 1 - answer.is_digg;
        boolean diggState = answer.is_digg > 0;
        answer.digg_count += (diggState ? 1 : -1);
        diggBuryLayout.setDiggCount(answer.digg_count);
        diggBuryLayout.setDiggCountVisibility(answer.digg_count > 0);
        diggBuryLayout.animateDigg(diggState);

        // Bury is cleared on every digg click, both when digging and when undoing a digg.
        answer.is_buryed = 0;
        diggBuryLayout.setBuryStatus(false);

        // The request goes out after the local change. diggState selects action 1 when digging and
        // 2 when undoing.
        WendaApiCalls.diggCommit(answer.ansid, 2, questionId,
                diggState ? 1 : 2, new Callback<SimpleApiResponse<CommitDiggData>>() {
                    @Override
                    public void onResponse(
                            Call<SimpleApiResponse<CommitDiggData>> simpleApiResponse,
                            SsResponse<SimpleApiResponse<CommitDiggData>> response) {
                        // A missing response or body leaves the toggled local state as it is, with
                        // no rollback.
                        if (response == null || response.body() == null) {
                            return;
                        }
                        // The event reads the answer's fields when the response arrives, so it
                        // carries any clicks made while the request was pending.
                        if (response.body().isApiOk()) {
                            DiggBuryEvent event = new DiggBuryEvent(0, 1, answer.ansid,
                                    answer.digg_count, 0, answer.is_digg > 0,
                                    answer.is_buryed > 0);
                            BusProvider.post(event);
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<CommitDiggData>> simpleApiResponse,
                                          Throwable throwable) {
                    }
                });
        // Logging runs right after the request is queued, whatever the request's outcome.
        AnswerListLogger.logDiggAnswer(diggState, answer.ansid, answer.is_hot_rank, extraJson);
    }

    private void onBuryClick(final Answer answer) {
        // Same flip as the digg flag: 0 becomes 1 and 1 becomes 0. setBury then shows the new
        // state.
        answer.is_buryed = 1 - answer.is_buryed;
        boolean buryState = answer.is_buryed > 0;
        diggBuryLayout.setBury(buryState);

        //cancel digg
        if (answer.is_digg > 0) {
            answer.is_digg = 0;
            // For example, digg_count 6 with is_digg 1 becomes 5 with is_digg 0, which keeps the
            // count consistent with the flag.
            answer.digg_count--;
            diggBuryLayout.setDiggCount(answer.digg_count);
            diggBuryLayout.setDiggCountVisibility(answer.digg_count > 0);
            diggBuryLayout.setDiggStatus(false);
        }

        // enter_from is read out of the extra JSON and sent along with the bury request.
        String enterFrom = JsonUtil.parseValueByName(extraJson, "enter_from");
        WendaApiCalls.buryAnswer(answer.ansid, enterFrom, buryState, questionId,
                new Callback<SimpleApiResponse>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse> simpleApiResponse,
                                           SsResponse<SimpleApiResponse> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        // This posts the same event shape as the digg path, so listeners get the
                        // full digg and bury state either way.
                        if (response.body().isApiOk()) {
                            DiggBuryEvent event = new DiggBuryEvent(0, 1, answer.ansid,
                                    answer.digg_count, 0, answer.is_digg > 0,
                                    answer.is_buryed > 0);
                            BusProvider.post(event);
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse> simpleApiResponse,
                                          Throwable throwable) {
                    }
                });
        AnswerListLogger.logBuryAnswer(buryState, answer.ansid, answer.is_hot_rank, extraJson);
    }

}
