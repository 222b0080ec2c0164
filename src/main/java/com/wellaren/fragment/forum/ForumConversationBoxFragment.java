/*
 * Shows a paged list of forum conversations for one module, fetching each page in a background
 * task and adding it to an ArrayAdapter. onActivityCreated reads the module id from the arguments
 * and builds the empty view, the list, a header spacer and a loading footer. It then starts the
 * first ConversationLoadTask unless one already exists. Each task asks for page + 1; on success it
 * advances page, creates or extends the adapter, and clears hasMore when a short page arrives,
 * while the scroll listener starts the next task once the last row is visible. Refresh and a
 * result from the new-conversation screen reset page to -1 and reload, and tapping a row stores
 * the conversation in shared forum state before notifying the host activity.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.khalid.android.tech.news.R;

import app.core.api.ForumApi;
import app.core.data.forum.Conversation;
import app.core.data.forum.ConversationList;
import app.core.data.forum.ForumModule;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;
import app.core.util.ColorUtils;
import app.core.util.DateFormatter;
import app.core.util.DisplayUtils;
import app.core.util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {
    /**
     * Key for the module id, both when it is read from the fragment arguments and when it is put
     * into the intents this fragment starts.
     */
    private static final String ARG_MODULE_ID = "ARG_MODULE_ID";

    /**
     * Assigned in onCreate and read by nearly every other method and inner class, so onCreate must
     * run before any of them.
     */
    public ApplicationContext appContext;

    public ListView listView;
    public TextView emptyView;
    public View footerView;
    public ConversationAdapter adapter;
    /**
     * Latest load task, or null before the first load; onActivityCreated, the scroll listener and
     * refresh decide what to do from its status.
     */
    public ConversationLoadTask loadTask;
    public OnConversationSelectedListener listener;
    /**
     * Index of the last page loaded successfully, with -1 meaning none yet. Example: after two
     * successful loads it is 1, so the next request asks for page 2.
     */
    public int page = -1;
    /**
     * Number of conversations asked for per request; a reply with fewer ends paging.
     */
    public int pageSize = 20;
    /**
     * Becomes false after a short page, which removes the footer and stops scroll-triggered
     * loading until resumePaging sets it back.
     */
    public boolean hasMore = true;
    /**
     * Set back to false after a successful load and checked by the scroll listener together with
     * the task status.
     */
    public boolean loading = false;

    public ForumModule module;
    public long moduleId;

    /**
     * The host activity must implement this; onAttach casts the activity to it and fails
     * otherwise.
     */
    public interface OnConversationSelectedListener {
        void onConversationSelected(Long moduleId, String conversationId);
    }

    /**
     * Cached child views of one row, stored in the row's tag so findViewById runs only when a row
     * is first inflated.
     */
    public class ViewHolder {
        public TextView timeView;
        public TextView authorView;
        public TextView titleView;
        public TextView shortContentView;
        public SimpleDraweeView avatarView;
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, giving -1 when the theme does not
     * define it.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] actionBarSizeAttr = new int[] { com.just.agentweb.R.attr.actionBarSize };
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, actionBarSizeAttr);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    /**
     * Fades the bar out, and HideProgressListener sets it GONE when the fade ends. Does nothing
     * when the view is already gone, and any error is only logged.
     */
    public final void hideProgressBar() {
        try {
            if (this.getView() != null) {
                ProgressBar progressBar = ((ProgressBar) this.getView().findViewById(R.id.progress));
                Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                animationFadeOut.setAnimationListener(new HideProgressListener(progressBar));
                progressBar.startAnimation(animationFadeOut);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The animation alone leaves the bar's visibility unchanged, so this listener sets it GONE
     * when the fade ends; otherwise the bar would show again afterwards.
     */
    public class HideProgressListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    public final void selectConversation(int position) {
        // Position 0 is the header view, and the loading footer follows the last conversation
        if (position > adapter.getCount()) {
            return;
        }
        // ListView positions include the header, so the adapter index is one less; for example,
        // the first conversation is at position 1 and maps to item 0.
        Conversation conversation = adapter.getItem(position - 1);
        // Written to shared forum state before the listener is called, so the value is already set
        // while the listener runs.
        appContext.forumState.currentConversation = conversation;
        listener.onConversationSelected(moduleId, conversation.id);
    }

    /**
     * Shows the bar at once, with no animation; a missing view throws, and the exception is caught
     * and logged.
     */
    public final void showProgressBar() {
        try {
            ProgressBar progressBar = ((ProgressBar) this.getView().findViewById(R.id.progress));
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Renders one conversation per row from the list it was built with; later pages are appended
     * to that same list through addAll.
     */
    public class ConversationAdapter extends ArrayAdapter<Conversation> {
        public List<Conversation> conversations;
        public ApplicationContext appContext;
        public LayoutInflater inflater;
        public int layoutRes;

        /**
         * getView below always inflates layoutRes, so the layout id given to the superclass is not
         * used to build rows.
         */
        public ConversationAdapter(Context context, int textViewResourceId, List<Conversation> conversations, int layoutRes) {
            super(context, textViewResourceId, conversations);
            // The cast requires the application object to be an ApplicationContext.
            appContext = (ApplicationContext) context.getApplicationContext();
            this.conversations = conversations;
            this.layoutRes = layoutRes;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(layoutRes, null, false);
                    holder = new ViewHolder();

                    holder.authorView = (TextView) convertView.findViewById(R.id.conversationauthor);
                    holder.timeView = (TextView) convertView.findViewById(R.id.conversationtime);
                    holder.titleView = (TextView) convertView.findViewById(R.id.conversationtitle);
                    holder.shortContentView = (TextView) convertView.findViewById(R.id.shortcontent);
                    holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // conversations is the list the ArrayAdapter holds, so positions here line up with
                // getCount.
                final Conversation conversation = conversations.get(position);

                String avatarUrl = null;
                String userName = null;

                // participants maps an author key to a map of that user's fields; only icon_url
                // and username are read, and each only when present.
                if (conversation.participants != null) {
                    if (conversation.participants.containsKey(conversation.author)) {
                        HashMap<String, Object> userVars = (HashMap<String, Object>) conversation.participants.get(conversation.author);
                        if (userVars.containsKey("icon_url")) {
                            avatarUrl = (String) userVars.get("icon_url");
                        }

                        if (userVars.containsKey("username")) {
                            // The username is held as raw bytes and decoded with the platform
                            // default charset.
                            userName = new String((byte[]) userVars.get("username"));
                        }
                    }
                }
                if (avatarUrl != null && avatarUrl.length() > 0) {
                    Uri uri = Uri.parse(avatarUrl);
                    // Passing the old controller lets Fresco reuse the recycled row's controller
                    // rather than building a new one from scratch.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .setOldController(holder.avatarView.getController())
                            .build();
                    holder.avatarView.setController(controller);
                } else {
                    // With no avatar URL, a default image matching the theme is shown instead.
                    if (appContext.themeManager.isDarkTheme()) {
                        holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.default_avatar_light);
                    }
                }

                if (userName == null) {
                    // Without a username, the raw author value is shown.
                    userName = conversation.author;
                }
                holder.authorView.setText(userName);

                if (conversation.date != null) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    // A date from today shows only the time, and older dates show the date, both
                    // in the device's default time zone; for example, a post from this morning
                    // shows just its time.
                    if (DateFormatter.isSameDay(conversation.date, new Date())) {
                        holder.timeView.setText(DateFormatter.formatTime(appContext, conversation.date, TimeZone.getDefault()));
                    } else {
                        holder.timeView.setText(DateFormatter.formatDate(appContext, conversation.date, TimeZone.getDefault()));
                    }
                } else {
                    holder.timeView.setVisibility(View.VISIBLE);
                    // Blank text clears any time left over from a recycled row.
                    holder.timeView.setText("");
                }

                // Colours are set on every bind because a recycled row may still carry another
                // row's state.
                if (appContext.themeManager.isDarkTheme()) {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                if (conversation.title != null && conversation.title.length() > 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(conversation.title);
                } else {
                    // An empty or null title hides the title view, so the row shows only author,
                    // time and avatar.
                    holder.titleView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On an error the row is still returned, possibly only partly filled in.
                ErrorLogger.logException(e);
            }

            return convertView;
        }
    }

    /**
     * Loads one page off the main thread and updates the list, footer, empty view and progress bar
     * with the result.
     */
    public class ConversationLoadTask extends BackgroundTask<Void, Void, ForumApi.Result<ConversationList>> {

        public ConversationLoadTask() {
        }

        @Override
        public void onPreExecute() {
            // Hides the empty message while a request is in flight.
            emptyView.setVisibility(View.GONE);
            showProgressBar();
        }

        @Override
        public ForumApi.Result<ConversationList> doInBackground(Void... params) {
            try {
                // page changes only in onPostExecute, so this always asks for the page after the
                // last successful one; for example, page -1 requests page 0.
                int requestPage = (page + 1);
                return appContext.forumManager.getConversations(moduleId, requestPage, pageSize);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // An exception yields null, which onPostExecute handles as a failure.
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(ForumApi.Result<ConversationList> result) {

            // Once the fragment is detached, none of its views are touched.
            if (!isAdded()) {
                return;
            }

            if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {
                // page moves forward only on success, so a failed page is requested again the next
                // time.
                page = page + 1;

                // The first successful page creates the adapter, with the card layout fixed by the
                // theme at that moment; later pages are appended to it.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(result.data.conversations);
                    // Sets the adapter again if the list has lost it, for example because
                    // setAdapter(null) ran while the view was being rebuilt.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // Example: with pageSize 20, a reply of 13 conversations sets hasMore to false and
                // the footer is removed just after.
                if (result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                if (page == 0) {
                    // After the first page, the list scrolls to the first row below the header
                    // spacer.
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;

                hideProgressBar();
            } else {
                // Conversations of earlier pages stay.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Uses the server's message when it is non-empty, and the standard error text
                // otherwise.
                String message = getString(R.string.standard_error_message);
                if (result != null && result.message != null && result.message.length() > 0) {
                    message = result.message;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            hideProgressBar();
        }
    }

    /**
     * Builds the views, then either shows the results of a finished task again or starts the first
     * load.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = this.getView();

        try {
            AppCompatActivity activity = (AppCompatActivity) this.getActivity();

            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // If the argument is absent, Bundle.getLong returns 0.
            this.moduleId = getArguments().getLong(ARG_MODULE_ID);
            this.module = appContext.forumManager.getModule(moduleId);

            emptyView = (TextView) rootView.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            listView = (ListView) rootView.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // Set the padding to match the Abs height
            int actionBarHeight = getActionBarHeight();
            // The spacer becomes header position 0, which selectConversation skips when it maps
            // positions to items; its height is the action bar height plus 2dp.
            View paddingView = new View(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, actionBarHeight + DisplayUtils.dpToPx(appContext, 2.0f));
            paddingView.setLayoutParams(params);
            paddingView.setMinimumHeight(getActionBarHeight());
            paddingView.setClickable(true);
            listView.addHeaderView(paddingView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectConversation(position);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Check if the last view is visible
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            // A new page starts only once the previous task has finished, so there
                            // is never more than one request at a time; before the first task
                            // exists, scrolling starts nothing.
                            if (!loading && loadTask != null && loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                                loadTask = new ConversationLoadTask();
                                loadTask.execute();
                            }
                        }
                    }
                }
            });

            if (hasMore) {
                // The footer is added only while more pages may exist, so a rebuilt view after the
                // last page has no footer.
                footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView);
            }

            // The task field outlives the view, so a rebuilt view reuses the finished task's
            // adapter and returns. A task still running writes into the new views when it
            // finishes, because the view fields were reassigned above.
            if (loadTask != null) {
                if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The adapter is null here, so the list is left empty and the empty
                        // message is shown.
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            } else {
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    // Paging starts again, with its footer, after the last page was reached.
    public void resumePaging() {
        if (!hasMore) {
            hasMore = true;
            // Adds back the same footer view that onActivityCreated inflated.
            listView.addFooterView(footerView);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the new-conversation screen is started from the
        // options menu.
        if (requestCode == 8) { // New Conversation
            // RESULT_FIRST_USER reloads from page 0. The adapter is cleared first so the reloaded
            // first page does not sit after the old rows.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                page = -1;
                resumePaging();
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails right away with a ClassCastException if the activity does not implement the
            // listener.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The cast requires the application object to be an ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
            MenuItem menu_new_conversation = menu.findItem(R.id.menu_new_conversation);

            // White icons go on action bars whose contrast colour is white, and grey icons on the
            // rest.
            if (ColorUtils.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                menu_refresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, menu_refresh, com.just.agentweb.R.color.white);
                menu_new_conversation.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, menu_new_conversation, com.just.agentweb.R.color.white);
            } else {
                menu_refresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, menu_refresh, R.color.grey600);
                menu_new_conversation.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, menu_new_conversation, R.color.grey600);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_refresh) {
            // Refresh is ignored while a load is still running; otherwise it clears the list and
            // starts again from page 0.
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                page = -1;
                resumePaging();
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } else if (itemId == R.id.menu_new_conversation) {
            // A user who is not signed in goes to the sign-in screen, which is started without a
            // result. Only a signed-in user gets the new-conversation screen, whose result
            // onActivityResult handles.
            if (!module.isSignedIn()) {
                Intent intent = new Intent(appContext, ForumSignInActivity.class);
                intent.putExtra(ARG_MODULE_ID, moduleId);
                appContext.startActivity(intent);
            } else {
                Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
                intent.putExtra(ARG_MODULE_ID, moduleId);
                startActivityForResult(intent, 8);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
        // The refresh item is enabled again every time the menu is prepared.
        menu_refresh.setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    public void onResume() {
        super.onResume();

        // Set fragment should handle menu
        setMenuVisibility(true);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
