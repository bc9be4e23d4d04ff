/*
 * Row holder for a hashtag topic in the mention list. bind writes the name directly as "#name#"
 * with highlighted characters. It sends the avatar and description through a fresh UserViewModel,
 * which bindViewModel connects to the views with DataBinder listeners. A click posts a
 * SelectContactEvent with the forum's concern id, name and schema plus the topic type, then logs
 * "hashtag_choose_click". The divider and hot icon views are looked up inside bind, so
 * setDividerVisible and setHotIcon depend on bind having run first.
 */
package com.ss.android.contact.app;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.databinding.DataBinder;
import com.bytedance.common.databinding.ObservableField;
import com.bytedance.common.databinding.OnFieldChangedListener;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.AvatarView;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.UiUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.UserViewModel;
import com.ss.android.contact.R;
import com.ss.android.contact.event.SelectContactEvent;
import com.ss.android.contact.model.TopicModel;
import com.ss.android.messagebus.MessageBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicViewHolder extends BaseViewHolder<TopicModel> {

    public static final ColorFilter dimFilter = new ColorMatrixColorFilter(new float[]{0.95f, 0f, 0f, 0f, 0f, 0f, 0.95f, 0f, 0f, 0f, 0f, 0f, 0.95f, 0f, 0f, 0f, 0f, 0f, 1f, 0f});
    public static final ColorFilter nightFilter = UiUtils.getNightColorFilter();

    public static final int layoutRes = R.layout.mention_topic_layout;

    private SimpleDateFormat timeFormat;
    /**
     * Created for itemView by initBinding. bindViewModel clears it before it registers listeners
     * for each new view model.
     */
    private DataBinder binding;
    private ImageView hotIcon;

    private AvatarView avatarView;
    private NightModeTextView nameView;

    private TextView descView;
    private ImageView pgcIcon;
    private View dividerView;
    private boolean initialized = false;

    public TopicViewHolder(ViewGroup parent, Context ctx) {
        super(LayoutInflater.from(ctx).inflate(layoutRes, parent, false), ctx);
        timeFormat = new SimpleDateFormat("H:mm", Locale.US);
        // The avatar, name, description and pgc icon are looked up once here and reused on every
        // bind.
        initViews(itemView);
        initBinding();
    }

    @Override
    public void bind(final TopicModel topic, final int source, final int position) {
        // A null topic returns before the click listener is replaced, so the row keeps the content
        // and listener of its previous bind.
        if (topic == null) {
            return;
        }
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // These stay null when the topic has no forum, and the event is still posted with
                // nulls and the topic type. A concern_id of 42 is sent as "42".
                String name = null;
                String schema = null;
                String id = null;
                String profileType = "suggest";
                String pageType = null;
                if (topic != null && topic.forum != null) {
                    id = String.valueOf(topic.forum.concern_id);
                    schema = topic.forum.schema;
                    name = topic.forum.forum_name;
                }
                MessageBus.getInstance().post(new SelectContactEvent(id,
                        name,
                        schema,
                        topic.type, true, position
                ));

                // Type 4 logs "recently", type 5 logs "hot_tag", and any other type keeps
                // "suggest". Source 3 maps to page "default" and 4 to "search". Any other source
                // leaves pageType null, and putOpt then leaves the page_type key out.
                if (topic.type == 4) {
                    profileType = "recently";
                } else if (topic.type == 5) {
                    profileType = "hot_tag";
                }
                if (source == 3) {
                    pageType = "default";
                } else if (source == 4) {
                    pageType = "search";
                }
                JSONObject contactParam = new JSONObject();
                try {
                    contactParam.putOpt("page_type", pageType)
                            .putOpt("profile_type", profileType).putOpt("__demandId__", 100347);
                    // The event is logged after the post, so a JSONException here only loses the
                    // log and never the selection.
                    AppLogNewUtils.onEventV3("hashtag_choose_click", contactParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // A new view model is built on every bind. When the topic has no forum, it is bound with
        // none of its fields set by this method.
        UserViewModel userViewModel = new UserViewModel();
        if (topic != null && topic.forum != null) {
            // Resets the avatar to the list placeholder before the URL arrives. This replaces the
            // circle frame that initViews set.
            avatarView.setAvatarInfo(AvatarView.AvatarInfo.create(R.drawable.simple_image_holder_listpage, 0, 0, 0));
            if (!StringUtils.isEmpty(topic.forum.avatar_url)) {
                userViewModel.setAvatarUrl(topic.forum.avatar_url);
            } else {
                userViewModel.setAvatarUrl("aa");
            }
            // In bindViewModel, following drives the avatar's visibility, so setting it true keeps
            // the avatar shown for every forum.
            userViewModel.setFollowing(true);

            if (!StringUtils.isEmpty(topic.forum.desc)) {
                userViewModel.setDescription(topic.forum.desc);
                // blocking acts as the description switch: bindViewModel shows descView only while
                // isBlocking() is true. An empty desc therefore hides the view without clearing
                // its old text.
                userViewModel.setBlocking(true);
            } else {
                userViewModel.setBlocking(false);
            }

            // An exception from bindTopicName falls back to the bare forum name without # marks.
            // One example is setSpan rejecting an index past the end of the text. If the name is
            // empty, the view is left untouched.
            try {
                bindTopicName(topic);
            } catch (Exception e) {
                if (!StringUtils.isEmpty(topic.forum.forum_name) && nameView != null) {
                    nameView.setText(topic.forum.forum_name);
                    nameView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Bound only after every field above has been set on the view model.
        bindViewModel(userViewModel);
        dividerView = itemView.findViewById(R.id.divider);
        dividerView.setBackgroundColor(itemView.getResources().getColor(R.color.ssxinxian1));
        hotIcon = (ImageView) itemView.findViewById(R.id.hot_icon);
    }

    @Override
    public void setDividerVisible(boolean isVisible) {
        // dividerView stays null until the first bind assigns it.
        UIUtils.setViewVisibility(dividerView, isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The name is shown as "#name#". Highlight index i colours char i + 1, so "abc" with [1]
     * colours "b" at index 2. A missing or empty highlight array shows "#name#" uncoloured.
     */
    private void bindTopicName(TopicModel model) {
        if (model == null || model.forum == null) {
            return;
        }
        // If the name is null, concatenation still renders "#null#" here.
        if (model.highlight == null || model.highlight.forum_name == null || model.highlight.forum_name.length <= 0) {
            String name = "#" + model.forum.forum_name + "#";
            nameView.setText(name);
            UIUtils.setViewVisibility(nameView, View.VISIBLE);
            return;
        }
        TopicModel.HightLight highLight = model.highlight;
        //如果话题名不为空那么可能有高亮的部分
        if (!StringUtils.isEmpty(model.forum.forum_name) && nameView != null) {
            String name = "#" + model.forum.forum_name + "#";
            SpannableString spannableString = new SpannableString(name);
            for (int i = 0; i < highLight.forum_name.length; i++) {
                // Each span covers one character of the wrapped text. Example: for "ab", index 2
                // spans 3..4 and colours the closing "#". Index 3 would span 4..5 on a length-4
                // text, so setSpan throws and bind's catch takes over.
                spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.ssxinzi4)),
                        highLight.forum_name[i] + 1, highLight.forum_name[i] + 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(spannableString);
            UIUtils.setViewVisibility(nameView, View.VISIBLE);
        }
    }


    @Override
    public void setHotIcon(boolean isVisible, int resId) {
        // A visible icon reloads its drawable on each call. Passing a null filter in day mode
        // removes a night filter left by an earlier call.
        if (isVisible) {
            UIUtils.setViewVisibility(hotIcon, View.VISIBLE);
            hotIcon.setImageDrawable(itemView.getResources().getDrawable(resId));
            hotIcon.setColorFilter(AppData.getInstance().isNightModeToggled() ? UiUtils.getNightColorFilter() : null);
        } else {
            UIUtils.setViewVisibility(hotIcon, View.GONE);
        }
    }

    /**
     * Registers one listener group per view, each watching one or two fields of viewModel. The
     * avatar, description and pgc groups are added only when their views were found. A null view
     * model returns before clear(), so the previous bindings stay in place.
     */
    public void bindViewModel(final UserViewModel viewModel) {
        if (viewModel == null) {
            return;
        }
        binding.clear();
        binding.bind(new OnFieldChangedListener() {
            @Override
            public void onFieldChanged(Object observable, int i) {
                if (nameView != null) {
                    // Name text changes only when name is non-null, and its visibility follows
                    // followed. bind in this class sets neither field, so nameView keeps what
                    // bindTopicName wrote unless those fields already hold values.
                    if (viewModel.name.get() != null) {
                        nameView.setText(viewModel.getName());
                    }
                }

                if (viewModel.followed.get() != null) {
                    UIUtils.setViewVisibility(nameView, viewModel.isFollowed() ? View.VISIBLE : View.GONE);
                }
            }
        }, viewModel.name, viewModel.followed);

        if (avatarView != null) {
            binding.bind(new OnFieldChangedListener() {
                @Override
                public void onFieldChanged(Object observable, int i) {
                    // When the change comes from an ObservableField, only avatarUrl triggers a
                    // load, so a change to following alone does not reload the image. Any other
                    // observable loads the image whenever a URL is present.
                    if (observable instanceof ObservableField) {
                        if (observable.equals(viewModel.avatarUrl)) {
                            if (viewModel.avatarUrl.get() != null) {
                                avatarView.loadImage(viewModel.getAvatarUrl());
                            }
                        }
                    } else {
                        if (viewModel.avatarUrl.get() != null) {
                            avatarView.loadImage(viewModel.getAvatarUrl());
                        }
                    }
                    if (viewModel.following.get() != null) {
                        UIUtils.setViewVisibility(avatarView, viewModel.isFollowing() ? View.VISIBLE : View.GONE);
                    }
                }
            }, viewModel.avatarUrl, viewModel.following);
        }

        if (descView != null) {
            binding.bind(new OnFieldChangedListener() {
                @Override
                public void onFieldChanged(Object observable, int i) {
                    if (viewModel.description.get() != null) {
                        descView.setText(viewModel.getDescription());
                    }

                    if (viewModel.blocking.get() != null) {
                        UIUtils.setViewVisibility(descView, viewModel.isBlocking() ? View.VISIBLE : View.GONE);
                    }
                }
            }, viewModel.description, viewModel.blocking);
        }
        if (pgcIcon != null) {
            binding.bind(new OnFieldChangedListener() {
                @Override
                public void onFieldChanged(Object observable, int i) {
                    if (viewModel.verified.get() != null) {
                        UIUtils.setViewVisibility(pgcIcon, viewModel.isVerified() ? View.VISIBLE : View.GONE);
                    }
                }
            }, viewModel.verified);
        }
        // Called once, after every listener for this view model has been registered.
        binding.refresh();
    }

    private void initViews(View view) {
        avatarView = (AvatarView) view.findViewById(R.id.user_avatar_view);
        if (avatarView != null) {
            // The circular frame keeps the stroke width and colour the view already has.
            int borderWidth = avatarView.getStrokeWidth();
            int borderColor = avatarView.getStrokeColor();
            avatarView.setAvatarInfo(AvatarView.AvatarInfo.createCircle(R.drawable.uniform_avatar_bg, 0, borderWidth, borderColor));

        }
        nameView = (NightModeTextView) view.findViewById(R.id.user_name);
        descView = (TextView) view.findViewById(R.id.verified_info_desc);
        pgcIcon = (ImageView) view.findViewById(R.id.img_toutiaohao);

    }

    private void initBinding() {
        binding = DataBinder.of(itemView);
    }
}
