/*
 * Loads and shows mention candidates: each change in the search box calls load, which asks the
 * loader chosen in onCreate for the default list or for a search. The loader answers through the
 * WeakHandler into handleMsg. handleMsg keeps a reply only if it matches the box's current state,
 * unwraps the page with itemsOf and hands the rows, with a source code, to MentionAdapter. A
 * picked row arrives over the message bus as a SelectContactEvent and, like cancel, is answered
 * with a ContactSelectEvent before the page finishes, so the bus registration in onCreate must
 * come before any pick.
 */
package com.ss.android.contact.app;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bytedance.article.common.model.event.ContactSelectEvent;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.contact.R;
import com.ss.android.contact.api.ContactLoader;
import com.ss.android.contact.api.MentionLoader;
import com.ss.android.contact.api.TopicLoader;
import com.ss.android.contact.event.SelectContactEvent;
import com.ss.android.contact.model.BaseModel;
import com.ss.android.contact.model.ContactModel;
import com.ss.android.contact.model.MentionContactLoadmoreModel;
import com.ss.android.contact.model.MentionTopicLoadmoreModel;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.activity.SSActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The page that picks a user to mention (enter_type 1, "@") or a topic (enter_type 2, "#"): a
 * default list, and search results while words are typed. The pick, or a cancel, goes back to the
 * editor as a ContactSelectEvent carrying select_position, the place to insert at.
 */
public class MentionActivity extends SSActivity implements WeakHandler.IHandler {
    /**
     * The enter_type value for topics; any other value, including the default 1, is treated as
     * users.
     */
    private static final int ENTER_TOPIC = 2;

    private int enterType;
    private int selectPosition;
    private EditText searchEdit;
    private MentionAdapter adapter;
    private MentionLoader loader;
    private WeakHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mention_activity);
        enterType = getIntent().getIntExtra("enter_type", 1);
        selectPosition = getIntent().getIntExtra("select_position", 0);
        handler = new WeakHandler(this);
        // The loader is chosen once from enterType and reused for every load.
        loader = isTopic() ? new TopicLoader() : new ContactLoader();

        RecyclerView listView = (RecyclerView) findViewById(R.id.mention_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MentionAdapter(isTopic());
        listView.setAdapter(adapter);

        searchEdit = (EditText) findViewById(R.id.mention_search);
        searchEdit.setHint(isTopic() ? R.string.mention_search_topic_hint : R.string.mention_search_user_hint);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, after trimming, so clearing the box or typing only spaces
                // returns to the default list.
                load(s.toString().trim());
            }
        });
        findViewById(R.id.mention_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        BusProvider.register(this);
        // Fills the default list as soon as the page opens.
        load("");
    }

    @Override
    protected void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel, so the editor still gets a ContactSelectEvent with isCancel
        // set and the insert position.
        cancel();
    }

    private boolean isTopic() {
        return enterType == ENTER_TOPIC;
    }

    /**
     * Empty words load the default list (users type 0, topics type 3), others search (users type
     * 1, topics type 4).
     */
    private void load(String words) {
        if (TextUtils.isEmpty(words)) {
            loader.loadContacts(0, handler, isTopic() ? 3 : 0);
        } else {
            loader.searchContacts(0, words, handler, isTopic() ? 4 : 1);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (isFinishing()) {
            return;
        }
        String words = searchEdit.getText().toString().trim();
        // Codes 4 and 6 are accepted only while the box is empty, and codes 2 and 8 only while it
        // has words, so a reply that arrives after the user switched modes is dropped. For
        // example, a default list that lands after "ab" was typed is ignored.
        switch (msg.what) {
            case 4:
            case 6:
                if (TextUtils.isEmpty(words)) {
                    // Source tells the rows which list they are in: 1 or 3 for default users or
                    // topics, and 2 or 4 below for search results.
                    adapter.setItems(itemsOf(msg.obj), isTopic() ? 3 : 1);
                }
                break;
            case 2:
            case 8:
                if (!TextUtils.isEmpty(words)) {
                    adapter.setItems(itemsOf(msg.obj), isTopic() ? 4 : 2);
                }
                break;
            default:
                break;
        }
    }

    private static List<? extends BaseModel> itemsOf(Object page) {
        List<? extends BaseModel> items = null;
        if (page instanceof MentionContactLoadmoreModel) {
            items = ((MentionContactLoadmoreModel) page).data;
        } else if (page instanceof MentionTopicLoadmoreModel) {
            items = ((MentionTopicLoadmoreModel) page).data;
        }
        // An unknown page type or null data gives an empty list, so setItems never receives null
        // and the list is simply cleared.
        return items != null ? items : new ArrayList<BaseModel>();
    }

    @Subscriber
    public void onSelectContact(SelectContactEvent event) {
        ContactSelectEvent result = new ContactSelectEvent();
        result.isTopic = isTopic();
        result.id = event.id;
        result.name = event.name;
        // The row's schema travels as url and its valid flag as status; selectPosition is passed
        // back unchanged.
        result.url = event.schema;
        result.status = event.valid;
        result.selectionIndex = selectPosition;
        BusProvider.post(result);
        finish();
    }

    private void cancel() {
        ContactSelectEvent result = new ContactSelectEvent();
        result.isCancel = true;
        result.isTopic = isTopic();
        result.selectionIndex = selectPosition;
        BusProvider.post(result);
        finish();
    }

    /**
     * Rows of one list: topics, or users where type 7 is the typed name without a match.
     */
    static class MentionAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final boolean topics;
        /**
         * The adapter's own copy of the rows; setItems replaces all of it and redraws the whole
         * list.
         */
        private final List<BaseModel> items = new ArrayList<>();
        private int source;

        MentionAdapter(boolean topics) {
            this.topics = topics;
        }

        void setItems(List<? extends BaseModel> newItems, int source) {
            this.source = source;
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (topics) {
                // View types: 1001 for every topic row, 1002 for a user row of type 7, and 1000
                // for other users; ViewHolderFactory picks the layout from them.
                return 1001;
            }
            BaseModel item = items.get(position);
            return item instanceof ContactModel && item.type == 7 ? 1002 : 1000;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolderFactory.create(parent.getContext(), parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.bind(items.get(position), source, position);
            // The divider is hidden only on the last row: with three rows, positions 0 and 1 show
            // it and position 2 does not.
            holder.setDividerVisible(position < items.size() - 1);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
