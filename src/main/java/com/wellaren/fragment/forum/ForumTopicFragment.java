/*
 * Shows a pageable list of forum topics for one forum module, with subscribed forums placed above
 * the topics in Subscribed mode, and lets the user open, share and subscribe to them. onCreate
 * stores the application context, onViewCreated sets up pull-to-refresh, and onActivityCreated
 * reads the arguments, adds the header spacer and loading footer, wires the listeners and either
 * starts the first LoadTopicsTask or reattaches an adapter a finished task already built. Each
 * LoadTopicsTask fetches page pageIndex + 1 in the background and, on the main thread, appends
 * rows to the shared ForumTopicAdapter and advances pageIndex. Scrolling to the bottom starts the
 * next page, while pull-to-refresh, the refresh menu item and a result from the new-topic screen
 * clear the adapter, set pageIndex back to -1 and reload. The fields adapter, loadTask, pageIndex,
 * loading and canLoadMore are shared by the fragment, its tasks and its listeners.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.khalid.android.tech.news.R;

import app.core.common.BackgroundTask;
import app.core.common.ColorTools;
import app.core.common.MenuIconTinter;
import app.core.constants.Constants;
import app.core.data.forum.ForumInfo;
import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumModule;
import app.core.data.forum.ForumTopic;
import app.core.service.ForumManager;
import app.core.util.ColorUtils;
import app.core.util.DateFormatter;
import app.core.util.DisplayUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener,
		ObservableScrollViewCallbacks {
	/**
	 * Set in onCreate from the host activity's application context; every later lifecycle step,
	 * task and adapter reads managers from it, so it must be assigned before onActivityCreated
	 * runs.
	 */
	public ApplicationContext appContext;
	/**
	 * Read from ARG_MODULE_ID; Bundle.getLong yields 0 when that key is absent.
	 */
	public long moduleId;
	public String userName;
	public String userId;
	/**
	 * Passed to the server only in Search display mode.
	 */
	public String searchQuery;
	public TextView emptyView;
	public ObservableListView listView;
	public String forumId;
	public ForumModule forumModule;
	public ForumTopicAdapter adapter;
	public View footerView;
	/**
	 * Stays true until a page brings back fewer than pageSize topics, or the mode is StartedBy or
	 * RepliedBy. The loading footer is attached only while it is true, and resumePaging turns it
	 * back on.
	 */
	public boolean canLoadMore = true;
	/**
	 * Set in LoadTopicsTask.onPreExecute and cleared in onPostExecute; the scroll listener starts
	 * no new page while it is set.
	 */
	public boolean loading = false;
	/**
	 * Either 1, when a spacer header is added, or 0. List positions minus this value give adapter
	 * indices, and adapter indices plus it give list positions.
	 */
	public int headerCount;
	/**
	 * -1 means no page has loaded yet. A task requests pageIndex + 1 and advances the index only
	 * after a successful load, so the first request is for page 0 and a failed page is asked for
	 * again with the same number.
	 */
	public int pageIndex = -1;
	public Constants.ForumDisplayMode displayMode;
	/**
	 * Used both as the number of topics to request and as the end-of-data threshold: a page
	 * holding 19 topics stops further paging.
	 */
	public int pageSize = 20;
	/**
	 * The current or last load. onActivityCreated checks it to decide between reattaching existing
	 * rows and starting a fresh load, and refresh paths start a new one only once it is FINISHED.
	 */
	public LoadTopicsTask loadTask;
	public View headerView;
	public MultiSwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Used by onRefresh to stop the pull-to-refresh spinner after a delay.
	 */
	public final Handler handler = new Handler();
	public MenuItem searchMenuItem = null;
	public SearchView searchView;
	public FloatingActionButton fab;
	/**
	 * Set to true in onCreateOptionsMenu only in Browse mode; onActivityCreated and the scroll
	 * callbacks show or hide the floating button from it.
	 */
	public boolean fabVisible = false;
	/**
	 * Non-null only when the host is MainActivity; the scroll callback then hides or shows its
	 * toolbar.
	 */
	public MainActivity mainActivity;

	// Container Activity must implement this interface
	public interface OnTopicSelectedListener {
		/**
		 * Called with the module, forum and topic ids when a topic row is opened; the chosen item
		 * is also placed in appContext.forumState.selectedItem beforehand.
		 */
		public void onTopicSelected(Long moduleId, String forumId, String topicId);
	}

	/**
	 * The host activity, cast in onAttach; openTopic calls it.
	 */
	public OnTopicSelectedListener listener;

	/**
	 * Stores the host as the topic listener. A host that does not implement
	 * OnTopicSelectedListener makes attaching fail with a ClassCastException that names the host.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnTopicSelectedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Args
			Bundle bundle = getArguments();
			// Arguments are expected to be present. A missing ARG_DISPLAY_MODE leaves displayMode
			// null: no branch in doInBackground then matches, topics and forums stay null, and
			// onPostExecute shows the empty view.
			this.moduleId = bundle.getLong("ARG_MODULE_ID");
			this.userName = bundle.getString("ARG_USER_NAME");
			this.userId = bundle.getString("ARG_USER_ID");
			this.searchQuery = bundle.getString("ARG_SEARCH_QUERY");
			// The current module is set before the module object is looked up, so other managers
			// see this module as current while the list loads.
			this.appContext.moduleManager.setCurrentModule(moduleId);
			this.forumModule = appContext.forumManager.getModule(moduleId);
			this.displayMode = (Constants.ForumDisplayMode) bundle.getSerializable("ARG_DISPLAY_MODE");
			if (bundle.containsKey("ARG_FORUM_ID"))
				this.forumId = bundle.getString("ARG_FORUM_ID");

			View view = getView();
			emptyView = (TextView) view.findViewById(R.id.empty);
			listView = (ObservableListView) view.findViewById(R.id.list);

			// A blank header pushes the first row below the toolbar. Its height is the action bar
			// size plus 4 dp, or plus 54 dp under MainActivity, converted to pixels.
			headerCount = 0;
			if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
				headerCount = 1;

				int headerHeight = 4;
				if (getActivity() instanceof MainActivity) {
					headerHeight += 50;
				}
				headerView = new View(getActivity());
				headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getActionBarSize() + DisplayUtils.dpToPx(appContext, headerHeight)));
				headerView.setMinimumHeight(getActionBarSize());
				// Header views return a null item from getItemAtPosition, which the click listener
				// below ignores.
				headerView.setClickable(true);
				listView.addHeaderView(headerView);
			}

			// Routes up and down touch gestures to onUpOrCancelMotionEvent, which moves the
			// toolbar and floating button.
			listView.setScrollViewCallbacks(this);

			fab = (FloatingActionButton) view.findViewById(R.id.float_action_button);
			// The theme colour string is parsed with Color.parseColor, and the pressed colour is
			// that colour shaded by 0.2. A colour string it cannot parse throws; the exception is
			// logged and the button keeps its default colours.
			try {
				fab.setColorNormal(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor));
				fab.setColorPressed(
						ColorTools.shade(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor), 0.2d));
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			// Applies the current fabVisible without animation; onCreateOptionsMenu sets it again
			// from the display mode.
			if (fabVisible) {
				fab.setVisibility(View.VISIBLE);
				fab.show(false);
			} else {
				fab.setVisibility(View.GONE);
				fab.hide(false);
			}

			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Signed-out users go to the sign-in screen. Signed-in users open the
					// new-topic screen with request code 4, which onActivityResult checks to
					// reload the list.
					if (!getForumModule().isSignedIn()) {
						// Navigate to login page
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
					} else {
						Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.putExtra("ARG_FORUM_ID", getForumId());
						startActivityForResult(intent, 4);
					}
				}
			});

			// Both views stay hidden until a load finishes; until then LoadTopicsTask shows the
			// progress bar.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

			// A long press on a row then calls onCreateContextMenu and, for the chosen entry,
			// onContextItemSelected.
			registerForContextMenu(listView);

			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					ForumListItem item = (ForumListItem) parent.getItemAtPosition(position);
					// The loading footer has no item.
					if (item == null) {
						return;
					}
					// Forum rows (present only in Subscribed mode) open that forum, and all other
					// rows open the topic. Both take an adapter index, so the header count is
					// subtracted from the list position.
					if (item.type == ForumListItem.ItemType.Forum) {
						openForum(position - getHeaderCount());
					} else {
						openTopic(position - getHeaderCount());
					}
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Starts the next page when the last list row, including header and footer, is
					// on screen. Example: header + 20 topics + footer = 22 rows; with rows 15 to
					// 21 visible, 15 + 7 = 22, so a page is requested. A task must already exist
					// and be FINISHED, so paging never overlaps a running load.
					if (isCanLoadMore()) {
						if (visibleItemCount > 0 && totalItemCount > 0) {
							if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isLoading()) {
								if (getLoadTask() != null && getLoadTask().getStatus() == BackgroundTask.Status.FINISHED) {
									setLoadTask(new LoadTopicsTask());
									getLoadTask().execute();
								}
							}
						}
					}
				}
			});

			// The footer is attached only while more pages can come. A run of onActivityCreated
			// after paging has ended adds no footer.
			if (canLoadMore) {
				// Add footerview
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// A task from an earlier view keeps its rows. If it has finished, its adapter is put
			// on the new list view and either the list or the empty view is shown. If it is still
			// running, its onPostExecute attaches the adapter when it ends.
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
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// populate list
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public int getActionBarSize() {
		// Returns the theme's actionBarSize in pixels, or -1 when the attribute does not resolve.
		// The TypedArray is recycled once the value is read, because it comes from a shared pool.
		int actionBarSize = -1;
		TypedValue typedValue = new TypedValue();

		int[] actionBarSizeAttr = new int[] { com.just.agentweb.R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		actionBarSize = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return actionBarSize;
	}

	/**
	 * Takes a list position, header included, and returns that row's child view. Example: first
	 * visible position 5 and index 7 give child 2. Rows that are off screen give null.
	 */
	public final View getChildViewAt(int index) {
		try {
			if (index >= listView.getFirstVisiblePosition() && index <= listView.getLastVisiblePosition()) {
				return listView.getChildAt(index - listView.getFirstVisiblePosition());
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
		return null;
	}

	/**
	 * Fades the progress bar out, and HideProgressListener sets it to GONE when the fade ends.
	 * Nothing happens once the fragment has no view.
	 */
	public final void fadeOutProgressBar() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				anim.setAnimationListener(new HideProgressListener(progressBar));
				progressBar.startAnimation(anim);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Shows the forum's subforums when it is subscription-only or some forum in the module names
	 * it as parent, and otherwise shows its topics in Browse mode. The new fragment replaces the
	 * current one in the parent fragment's child manager and goes on the back stack, so this
	 * fragment must be nested in a parent fragment. commitAllowingStateLoss lets the commit run
	 * even after state has been saved. An unknown forum id does nothing.
	 */
	public void openForumOrBrowse(Long moduleId, String forumId, String previousForumId) {
		try {
			ForumModule fModule = appContext.forumManager.getModule(moduleId);
			ForumInfo tForum = appContext.forumManager.getForum(moduleId, forumId);
			if (tForum == null) {
				return;
			}
			boolean browse = false;
			if (tForum.subOnly) {
				browse = true;
			} else {
				for (ForumInfo forum : fModule.forums) {
					if (forum.parentId.equals(forumId)) {
						browse = true;
						break;
					}
				}
			}

			if (!browse || previousForumId == forumId) {
				// navigate to topic page
				Fragment fragment = new ForumTopicFragment();
				Bundle bundle = new Bundle();
				bundle.putString("ARG_FORUM_ID", forumId);
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Constants.ForumDisplayMode.Browse);
				fragment.setArguments(bundle);
				FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				fragmentTransaction.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
				fragmentTransaction.addToBackStack("ForumTopicFragment");
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				// The browse fragment takes its arguments under its own key names, ForumId and
				// ModuleId, not the ARG_ keys used here.
				ForumBrowseFragment fragment = new ForumBrowseFragment();
				Bundle bundle = new Bundle();
				bundle.putString("ForumId", forumId);
				bundle.putLong("ModuleId", moduleId);
				fragment.setArguments(bundle);
				FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				fragmentTransaction.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
				fragmentTransaction.addToBackStack("ForumBrowseFragment");
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * index is an adapter index; "-1" is passed as the previous forum id.
	 */
	public final void openForum(int index) {
		try {
			ForumListItem tForum = adapter.getItem(index);
			openForumOrBrowse(moduleId, tForum.forumId, "-1");
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Only Topic rows are opened. The item is saved in the shared forum state before the host is
	 * notified, so the host can read it while handling the call.
	 */
	public final void openTopic(int index) {
		try {
			ForumListItem tTopic = adapter.getItem(index);
			if (tTopic == null) {
				return;
			}
			if (tTopic.type != ForumListItem.ItemType.Topic) {
				return;
			}

			appContext.forumState.selectedItem = tTopic;
			listener.onTopicSelected(moduleId, tTopic.forumId, tTopic.topicId);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	protected int getHeaderCount() {
		return headerCount;
	}

	/**
	 * Called from onCreateOptionsMenu only when the host is MainActivity. Text direction follows
	 * the locale, the searchable configuration is taken from the host activity when the search
	 * service exists, and submitting a query goes to onQueryTextSubmit.
	 */
	public final void setupSearchView() {
		try {
			// enable RTL support
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

			// Set iconified behaviour
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));

			// Set searchable config
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				SearchableInfo searchInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(searchInfo);
			}

			// Set listener
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Shares a Topic row as plain text: the title as subject, and the title, a blank line and the
	 * URL from ForumManager.buildTopicUrl as body, through a chooser. Errors as well as exceptions
	 * are caught and logged.
	 */
	public final void shareTopic(int index) {
		try {
			ForumListItem tTopic = adapter.getItem(index);
			if (tTopic == null) {
				return;
			}
			if (tTopic.type != ForumListItem.ItemType.Topic) {
				return;
			}

			String topicUrl = ForumManager.buildTopicUrl(forumModule, tTopic.topicId, tTopic.title, tTopic.forumId,
					tTopic.announcement);

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, tTopic.title);
			share.putExtra(Intent.EXTRA_TEXT, tTopic.title + "\n\n" + topicUrl);
			share.setType("text/plain");
			startActivity(Intent.createChooser(share, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error e) {
			ErrorLogger.logError(e);
		}
	}

	public final void showProgressBar() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Flips the row's subscribe icon at once, from the current flag, before the server answers;
	 * ToggleSubscribeTask then flips the model flag and undoes both if the request fails. index is
	 * an adapter index, while getChildViewAt takes a list position, so the header count is added.
	 */
	public final void toggleSubscribe(int index) {
		try {
			ForumListItem tTopic = adapter.getItem(index);
			if (tTopic.subscribed) {
				((ImageView) getChildViewAt(index + getHeaderCount()).findViewById(R.id.subscribe_icon)).setVisibility(View.GONE);
			} else {
				((ImageView) getChildViewAt(index + getHeaderCount()).findViewById(R.id.subscribe_icon)).setVisibility(View.VISIBLE);
			}

			new ToggleSubscribeTask(index).execute();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error e) {
			ErrorLogger.logError(e);
		}
	}

	/**
	 * Sends the subscribe or unsubscribe request for one row. onPreExecute resolves the row and
	 * cancels the task for anything that is not a topic, doInBackground flips the flag and calls
	 * the server, and onPostExecute hides the progress bar and reverts the flag on failure.
	 */
	public class ToggleSubscribeTask extends BackgroundTask<Void, Void, ForumManager.ActionResult> {
		public int index;
		public ForumListItem tTopic;

		public ToggleSubscribeTask(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The progress bar is shown before the row is checked, so a cancelled task has already
			// made it visible.
			showProgressBar();
			try {
				tTopic = adapter.getItem(index);
				if (tTopic == null) {
					cancel(false);
					return;
				}
				if (tTopic.type != ForumListItem.ItemType.Topic) {
					cancel(false);
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

		}

		@Override
		public ForumManager.ActionResult doInBackground(Void... params) {
			try {
				// The local flag is flipped before the request is sent, and flipped back in
				// onPostExecute when the request fails.
				if (tTopic.subscribed) {
					tTopic.subscribed = false;
					return appContext.forumManager.unsubscribeTopic(moduleId, tTopic.topicId);
				}
				tTopic.subscribed = true;
				return appContext.forumManager.subscribeTopic(moduleId, tTopic.topicId);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(ForumManager.ActionResult result) {

			fadeOutProgressBar();
			if (result == null || !result.success) {
				// A failure, or a null result from a thrown exception, flips the flag back to its
				// value before the toggle. notifyDataSetChanged redraws the icon from that flag,
				// which also undoes the icon change made in toggleSubscribe.
				tTopic.subscribed = !tTopic.subscribed;
				adapter.notifyDataSetChanged();
				// Toasts need an attached fragment: a task that ends after the user left shows none.
				if (!isAdded()) {
					return;
				}
				// The server's message is shown when it has one, and the generic error text
				// otherwise.
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Hides the progress bar when its fade-out animation ends, so the bar does not reappear after
	 * the animation is cleared.
	 */
	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Holds the child views of one row so recycled rows skip findViewById. Forum rows fill only
	 * browseIcon and browseTitle, and topic rows fill the other fields.
	 */
	public class ViewHolder {
		public ImageView browseIcon;
		public TextView browseTitle;
		public TextView topicTitle;
		public TextView topicAuthor;
		public TextView shortContent;
		public TextView topicTime;
		public TextView replyCount;
		public ImageView replyIcon;
		public ImageView breaker;
		public SimpleDraweeView userIcon;
		public TextView viewCount;
		public ImageView viewIcon;
		public ImageView breaker2;
		public ImageView stickyIcon;
		public ImageView announceIcon;
		public ImageView closeIcon;
		public RelativeLayout forumTitleLayout;
		public TextView forumTitle;
		public TextView likeCount;
		public ImageView likeIcon;
		public ImageView breaker3;
		public ImageView subscribeIcon;
	}

	/**
	 * Renders both Forum and Topic list items. The view type comes from the item type, so a
	 * recycled row is always reused for an item of the same kind and its ViewHolder matches.
	 */
	public class ForumTopicAdapter extends ArrayAdapter<ForumListItem> {
		public LayoutInflater inflater;
		public int layoutResId;
		public ApplicationContext appContext;

		/**
		 * The layout passed to super is not what getView inflates: topic rows use
		 * topicLayoutResourceId, and forum rows use a card chosen by theme.
		 */
		public ForumTopicAdapter(Context context, int layoutResourceId, List<ForumListItem> items, int topicLayoutResourceId) {

			super(context, layoutResourceId, items);
			this.appContext = (ApplicationContext) context.getApplicationContext();
			this.layoutResId = topicLayoutResourceId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {

			// Returns the item type's ordinal, which must lie in 0..getViewTypeCount()-1 as
			// ListView requires; with the count of 2 below, only two item types can appear.
			return ForumTopicFragment.this.getAdapter().getItem(position).type.ordinal();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder viewHold = null;
			ForumListItem tTopic = null;

			if (getItemViewType(position) == ForumListItem.ItemType.Forum.ordinal()) {
				try {
					v = convertView;
					if (v == null) {
						if (appContext.themeManager.isDarkTheme()) {
							v = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							v = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}
						viewHold = new ViewHolder();
						viewHold.browseIcon = (ImageView) v.findViewById(androidx.media.R.id.icon);
						viewHold.browseTitle = (TextView) v.findViewById(androidx.media.R.id.title);
						v.setTag(viewHold);
					} else {
						viewHold = (ViewHolder) v.getTag();
					}

					tTopic = getAdapter().getItem(position);
					viewHold.browseTitle.setText(tTopic.forumName);

					if (appContext.themeManager.isDarkTheme()) {
						// A forum title is dimmed to the footer colour when the module tracks
						// unread posts, the user is signed in and the forum has no new post. In
						// every other case, including signed-out users, it takes the normal title
						// colour.
						if (getForumModule().hasUnreadSupport() && getForumModule().isSignedIn() && !tTopic.hasNewPost) {
							viewHold.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							viewHold.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));

						} else {
							viewHold.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							viewHold.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (getForumModule().hasUnreadSupport() && getForumModule().isSignedIn() && !tTopic.hasNewPost) {
							viewHold.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							viewHold.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							viewHold.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							viewHold.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			} else {
				try {
					v = convertView;
					if (v == null) {
						v = inflater.inflate(layoutResId, null, false);
						viewHold = new ViewHolder();
						viewHold.topicTitle = (TextView) v.findViewById(R.id.topictitle);
						viewHold.replyCount = (TextView) v.findViewById(R.id.reply_num);
						viewHold.replyIcon = (ImageView) v.findViewById(R.id.reply_icon);
						viewHold.breaker = (ImageView) v.findViewById(R.id.breaker);
						viewHold.likeCount = (TextView) v.findViewById(R.id.like_num);
						viewHold.likeIcon = (ImageView) v.findViewById(R.id.like_icon);
						viewHold.breaker3 = (ImageView) v.findViewById(R.id.breaker3);
						viewHold.viewCount = (TextView) v.findViewById(R.id.view_num);
						viewHold.viewIcon = (ImageView) v.findViewById(R.id.view_icon);
						viewHold.breaker2 = (ImageView) v.findViewById(R.id.breaker2);
						viewHold.subscribeIcon = (ImageView) v.findViewById(R.id.subscribe_icon);
						viewHold.topicAuthor = (TextView) v.findViewById(R.id.topicauthor);
						viewHold.shortContent = (TextView) v.findViewById(R.id.shortcontent);
						viewHold.topicTime = (TextView) v.findViewById(R.id.topictime);
						viewHold.userIcon = (SimpleDraweeView) v.findViewById(R.id.usericon);
						viewHold.stickyIcon = (ImageView) v.findViewById(R.id.topic_sticky);
						viewHold.announceIcon = (ImageView) v.findViewById(R.id.topic_ann);
						viewHold.closeIcon = (ImageView) v.findViewById(R.id.close);
						viewHold.forumTitleLayout = (RelativeLayout) v.findViewById(R.id.forumtitle_lay);
						viewHold.forumTitle = (TextView) v.findViewById(R.id.forumtitle);
						v.setTag(viewHold);
					} else {
						viewHold = (ViewHolder) v.getTag();
					}

					tTopic = getAdapter().getItem(position);

					// Visual differences
					if (appContext.themeManager.isDarkTheme()) {
						if (getForumModule().hasUnreadSupport() && getForumModule().isSignedIn() && !tTopic.hasNewPost) {
							viewHold.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							viewHold.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (getForumModule().hasUnreadSupport() && getForumModule().isSignedIn() && !tTopic.hasNewPost) {
							viewHold.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							viewHold.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

					if (tTopic.deleted) {
						// The strike-through flag is added for deleted topics and cleared
						// otherwise, because a recycled row still carries the flags of the topic
						// it showed before.
						viewHold.topicTitle.setPaintFlags(viewHold.topicTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						viewHold.topicTitle.setPaintFlags(viewHold.topicTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}

					viewHold.topicTitle.setText(tTopic.title);

					if (appContext.themeManager.isDarkTheme()) {
						viewHold.topicAuthor.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHold.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHold.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHold.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHold.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHold.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						viewHold.topicAuthor.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHold.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHold.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHold.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHold.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHold.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}

					// The author shown is authorName, or else authorDisplayName, or else
					// authorUserName, or else an empty string.
					String postedBy = tTopic.authorName;
					if (postedBy == null) {
						postedBy = tTopic.authorDisplayName;
					}
					if (postedBy == null) {
						postedBy = tTopic.authorUserName;
					}
					if (postedBy == null) {
						viewHold.topicAuthor.setText("");
					} else {
						viewHold.topicAuthor.setText(postedBy);
					}

					// Each count and its icon are shown only when the count is above zero. The
					// like count also toggles breaker3, its separator.
					if (tTopic.viewCount > 0) {
						viewHold.viewCount.setText(String.valueOf(tTopic.viewCount));
						viewHold.viewCount.setVisibility(View.VISIBLE);
						viewHold.viewIcon.setVisibility(View.VISIBLE);
					} else {
						viewHold.viewCount.setVisibility(View.GONE);
						viewHold.viewIcon.setVisibility(View.GONE);
					}

					if (tTopic.replyCount > 0) {
						viewHold.replyCount.setText(String.valueOf(tTopic.replyCount));
						viewHold.replyCount.setVisibility(View.VISIBLE);
						viewHold.replyIcon.setVisibility(View.VISIBLE);
					} else {
						viewHold.replyCount.setVisibility(View.GONE);
						viewHold.replyIcon.setVisibility(View.GONE);
					}

					if (tTopic.likeCount > 0) {
						viewHold.likeCount.setText(String.valueOf(tTopic.likeCount));
						viewHold.likeCount.setVisibility(View.VISIBLE);
						viewHold.likeIcon.setVisibility(View.VISIBLE);
						viewHold.breaker3.setVisibility(View.VISIBLE);
					} else {
						viewHold.likeCount.setVisibility(View.GONE);
						viewHold.likeIcon.setVisibility(View.GONE);
						viewHold.breaker3.setVisibility(View.GONE);
					}

					Date date = tTopic.postTime;
					// Try to use last post date
					if (date == null) {
						date = tTopic.lastReplyTime;
					}

					// The time of day is shown for dates on the current day, and the date
					// otherwise, both in the device time zone. A topic with neither time still
					// keeps topicTime VISIBLE with empty text, which counts as visible in the
					// separator logic below.
					if (date != null) {
						viewHold.topicTime.setVisibility(View.VISIBLE);
						if (DateFormatter.isSameDay(date, new Date())) {
							viewHold.topicTime.setText(DateFormatter.formatTime(appContext, date, TimeZone.getDefault()));
						} else {
							viewHold.topicTime.setText(DateFormatter.formatDate(appContext, date, TimeZone.getDefault()));
						}
					} else {
						viewHold.topicTime.setVisibility(View.VISIBLE);
						viewHold.topicTime.setText("");
					}
					if (tTopic.shortContent != null && tTopic.shortContent.length() > 0) {
						viewHold.shortContent.setText(tTopic.shortContent);
						viewHold.shortContent.setVisibility(View.VISIBLE);
					} else {
						viewHold.shortContent.setVisibility(View.GONE);
					}

					if (tTopic.avatarUrl != null && tTopic.avatarUrl.length() > 0) {
						Uri uri = Uri.parse(tTopic.avatarUrl);
						viewHold.userIcon.setImageURI(uri);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							viewHold.userIcon.setImageResource(R.drawable.default_avatar_dark);
						} else {
							viewHold.userIcon.setImageResource(R.drawable.default_avatar_light);
						}
					}

					if (tTopic.closed) {
						viewHold.closeIcon.setVisibility(View.VISIBLE);
					} else {
						viewHold.closeIcon.setVisibility(View.GONE);
					}

					if (tTopic.sticky) {
						viewHold.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						viewHold.stickyIcon.setVisibility(View.GONE);
					}

					if (tTopic.announcement) {
						viewHold.announceIcon.setVisibility(View.VISIBLE);
					} else {
						viewHold.announceIcon.setVisibility(View.GONE);
					}

					// Fix breakers
					viewHold.breaker.setVisibility(View.GONE);
					viewHold.breaker2.setVisibility(View.GONE);

					int itemCount = 0;
					if (viewHold.replyCount.getVisibility() == View.VISIBLE) {
						itemCount++;
					}
					if (viewHold.viewCount.getVisibility() == View.VISIBLE) {
						itemCount++;
					}
					if (viewHold.topicTime.getVisibility() == View.VISIBLE) {
						itemCount++;
					}

					if (itemCount == 3) {
						viewHold.breaker.setVisibility(View.VISIBLE);
						viewHold.breaker2.setVisibility(View.VISIBLE);
					} else if (itemCount == 2) {
						if (viewHold.replyCount.getVisibility() == View.VISIBLE
								&& viewHold.viewCount.getVisibility() == View.VISIBLE
								&& viewHold.topicTime.getVisibility() == View.GONE) {
							viewHold.breaker.setVisibility(View.VISIBLE);
							viewHold.breaker2.setVisibility(View.GONE);
						} else {
							viewHold.breaker.setVisibility(View.GONE);
							viewHold.breaker2.setVisibility(View.VISIBLE);
						}
					}

					// Drawn from the model flag, so a notifyDataSetChanged after a failed toggle
					// restores the right icon.
					if (tTopic.subscribed) {
						viewHold.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						viewHold.subscribeIcon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			}

			return v;
		}
	}

	/**
	 * Loads one page for the current display mode in the background and applies it on the main
	 * thread. pinnedTopics and announcements are filled only for page 0 in Browse mode, forums
	 * only for page 0 in Subscribed mode, and success or errorMessage only by the StartedBy and
	 * RepliedBy results.
	 */
	public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
		public List<ForumTopic> announcements;
		public List<ForumTopic> pinnedTopics;
		public List<ForumTopic> topics;
		public List<ForumInfo> forums;
		public String errorMessage;
		public boolean success = true;

		@Override
		public void onPreExecute() {
			loading = true;
			// The full progress bar is shown only when there are no rows yet, on the first page or
			// after a refresh; later pages rely on the list footer.
			if (getAdapter() == null || getAdapter().getCount() == 0)
				showProgressBar();

		}

		@Override
		public Boolean doInBackground(Void... params) {
			// download forum pages
			try {

				// Paging
				int pageNum = getPageIndex() + 1;

				// Load missing forum details
				if (getForumModule().forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}
				if (getForumModule().sessionInfo == null) {
					if (!appContext.forumManager.isClientReady()) {
						String userAgent = appContext.httpSettings.getUserAgent(getForumModule());
						String cookies = appContext.httpSettings.getCookies(getForumModule());
						appContext.forumManager.initClient(userAgent, cookies);
					}
					appContext.forumManager.loadSessionInfo(moduleId);
				}

				// In Browse mode page 0 also fetches the lists filtered by "TOP" and "ANN";
				// onPostExecute adds them to the front of the regular topics.
				if (getDisplayMode() == Constants.ForumDisplayMode.Browse) {
					// Load pinned topics
					if (pageNum == 0) {
						pinnedTopics = appContext.forumManager.getTopics(moduleId, getForumId(),
								pageNum, getPageSize(), "TOP");
						announcements = appContext.forumManager.getTopics(moduleId, getForumId(),
								pageNum, getPageSize(), "ANN");
					}

					// Load unpinned topics
					topics = appContext.forumManager.getTopics(moduleId, getForumId(), pageNum,
							getPageSize(), "");
				} else if (getDisplayMode() == Constants.ForumDisplayMode.Subscribed) {
					// On the first Subscribed page the subscribed forums are loaded as well;
					// onPostExecute lists them above the topics.
					topics = appContext.forumManager.getSubscribedTopics(moduleId, pageNum, getPageSize());
					if (pageNum == 0) {
						appContext.forumManager.loadSubscribedForums(moduleId);
						forums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (getDisplayMode() == Constants.ForumDisplayMode.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId, pageNum, getPageSize(),
							getUserName(), getUserId());
				} else if (getDisplayMode() == Constants.ForumDisplayMode.Unread) {
					topics = appContext.forumManager.getUnreadTopics(moduleId, pageNum, getPageSize());
				} else if (getDisplayMode() == Constants.ForumDisplayMode.Timeline) {
					topics = appContext.forumManager.getTimelineTopics(moduleId, pageNum, getPageSize());
				} else if (getDisplayMode() == Constants.ForumDisplayMode.StartedBy) {
					// StartedBy and RepliedBy come back in one unpaged call. The result's success
					// flag and message are copied for onPostExecute, and paging is switched off.
					ForumManager.TopicListResult result = appContext.forumManager.getTopicsStartedBy(moduleId, getUserName(),
							getUserId());
					if (result != null) {
						topics = result.data;
						success = result.success;
						errorMessage = result.message;
					}
					canLoadMore = false;
				} else if (getDisplayMode() == Constants.ForumDisplayMode.RepliedBy) {
					ForumManager.TopicListResult result = appContext.forumManager.getTopicsRepliedBy(moduleId, getUserName(),
							getUserId());
					if (result != null) {
						topics = result.data;
						success = result.success;
						errorMessage = result.message;
					}
					canLoadMore = false;
				} else if (getDisplayMode() == Constants.ForumDisplayMode.Search) {
					topics = appContext.forumManager.searchTopics(moduleId, pageNum, getPageSize(),
							getSearchQuery());
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				// Any exception yields false while success stays true, so onPostExecute shows the
				// generic error toast.
				return false;
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Whatever the outcome, onScroll may request a page again.
			loading = false;
			try {

				// A fragment that is no longer attached gets no view updates, toasts or page
				// advance.
				if (!isAdded()) {
					return;
				}

				// A failed StartedBy or RepliedBy result shows the server message if it has one,
				// keeps the list when it already has rows and shows the empty view otherwise.
				// pageIndex is not advanced.
				if (!success) {
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
					}

					if (getAdapter() != null && getAdapter().getCount() > 0) {
						getEmptyView().setVisibility(View.GONE);
						getListView().setVisibility(View.VISIBLE);
					} else {
						getEmptyView().setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
					}

					fadeOutProgressBar();
					return;
				}

				if (result != null && result) {
					// With nothing loaded the empty view is shown and pageIndex is left alone, so
					// the next request asks for the same page.
					if (topics == null && forums == null) {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
						fadeOutProgressBar();
						return;
					}

					// From here on, the page that just loaded is counted: -1 becomes 0 after the
					// first page.
					incrementPageIndex();

					if (getPageIndex() == 0) {
						// Insert pinned and announcement topics
						int at = 0;
						if (pinnedTopics != null && pinnedTopics.size() > 0) {
							for (ForumTopic topic : pinnedTopics) {
								if (topic.deleted) {
									continue;
								}
								topic.sticky = true;
								// Each kept topic is inserted in front of the regular ones, in the
								// server's order, and the announcements loop below lands above
								// them. Pinned [A,B] then announcements [X,Y] give [X,Y,A,B,
								// ...regular topics].
								topics.add(at++, topic);
							}
						}
						at = 0;
						if (announcements != null && announcements.size() > 0) {
							for (ForumTopic topic : announcements) {
								if (topic.deleted) {
									continue;
								}
								topic.announcement = true;
								topics.add(at++, topic);
							}
						}
					}

					// Forum rows go first, then one topic row per topic, with each field copied
					// from ForumTopic to ForumListItem.
					List<ForumListItem> listTopics = new ArrayList<ForumListItem>();

					if (forums != null && forums.size() > 0) {
						for (ForumInfo forum : forums) {
							ForumListItem tForum = new ForumListItem();
							tForum.type = ForumListItem.ItemType.Forum;
							tForum.forumId = forum.id;
							tForum.forumName = forum.name;
							tForum.hasNewPost = forum.hasNewPost;
							listTopics.add(tForum);
						}
					}

					for (ForumTopic topic : topics) {
						ForumListItem tTopic = new ForumListItem();
						tTopic.type = ForumListItem.ItemType.Topic;
						tTopic.forumId = topic.forumId;
						tTopic.topicId = topic.topicId;
						tTopic.title = topic.title;
						tTopic.sticky = topic.sticky;
						tTopic.announcement = topic.announcement;
						tTopic.closed = topic.closed;
						tTopic.deleted = topic.deleted;
						tTopic.replyCount = topic.replyCount;
						tTopic.hasNewPost = topic.hasNewPost;
						tTopic.viewCount = topic.viewCount;
						tTopic.authorName = topic.authorName;
						tTopic.authorDisplayName = topic.authorDisplayName;
						tTopic.authorUserName = topic.authorUserName;
						tTopic.likeCount = topic.likeCount;
						tTopic.postTime = topic.postTime;
						tTopic.lastReplyTime = topic.lastReplyTime;
						tTopic.shortContent = topic.shortContent;
						tTopic.avatarUrl = topic.avatarUrl;
						tTopic.subscribed = topic.subscribed;
						tTopic.canSubscribe = topic.canSubscribe;
						tTopic.canClose = topic.canClose;
						tTopic.canDelete = topic.canDelete;
						tTopic.canStick = topic.canStick;
						tTopic.canMove = topic.canMove;
						tTopic.canApprove = topic.canApprove;
						tTopic.canRename = topic.canRename;
						listTopics.add(tTopic);
					}

					// The first successful page creates the adapter with a dark or light topic
					// card, and later pages append to it. The list view's adapter is set again
					// when it has none, as happens when a new view was created while a task was
					// running.
					if (getAdapter() == null) {
						// Set adapter
						if (appContext.themeManager.isDarkTheme()) {
							setAdapter(new ForumTopicAdapter(appContext, R.layout.forum_topic, listTopics,
									R.layout.forum_topic_item_card_dark));
						} else {
							setAdapter(new ForumTopicAdapter(appContext, R.layout.forum_topic, listTopics,
									R.layout.forum_topic_item_card_light));
						}

						getListView().setAdapter(getAdapter());
					} else {
						getAdapter().addAll(listTopics);
						if (getListView().getAdapter() == null) {
							getListView().setAdapter(getAdapter());
						}
					}

					// Counted after pinned and announcement topics have been inserted. Example:
					// page 0 with 15 regular topics and 2 pinned gives 17 < 20, so paging stops
					// and the footer is removed.
					if (topics.size() < getPageSize()) {
						canLoadMore = false;
					}

					// Remove footer
					if (!isCanLoadMore()) {
						getListView().removeFooterView(getFooterView());
					}

					if (getAdapter() != null && getAdapter().getCount() != 0) {
						getListView().setVisibility(View.VISIBLE);
						getEmptyView().setVisibility(View.GONE);
					} else {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
					}

					// After the first page the list jumps to the first row below the header.
					if (getPageIndex() == 0) {
						getListView().setSelectionAfterHeaderView();
					}

					fadeOutProgressBar();

				} else {

					// Reached when doInBackground returned false after an exception.
					Toast.makeText(getActivity(), getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
					// Rows of earlier pages stay.
					if (getAdapter() == null || getAdapter().getCount() == 0) {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
					}
					fadeOutProgressBar();
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Read by the scroll listener before it starts a page.
	 */
	private boolean isLoading() {
		return loading;
	}

	public boolean isCanLoadMore() {
		return canLoadMore;
	}

	public TextView getEmptyView() {
		return emptyView;
	}

	public ObservableListView getListView() {
		return listView;
	}

	public String getForumId() {
		return forumId;
	}

	public View getFooterView() {
		return footerView;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ForumTopicAdapter getAdapter() {
		return adapter;
	}

	public int getPageSize() {
		return pageSize;
	}

	public LoadTopicsTask getLoadTask() {
		return loadTask;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public Constants.ForumDisplayMode getDisplayMode() {
		return displayMode;
	}

	/**
	 * Called only from LoadTopicsTask.onPostExecute, after a page has loaded.
	 */
	private void incrementPageIndex() {
		this.pageIndex++;
	}

	private void setAdapter(ForumTopicAdapter adapter) {
		this.adapter = adapter;
	}

	private MultiSwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public ForumModule getForumModule() {
		return forumModule;
	}

	private void setLoadTask(LoadTopicsTask loadTask) {
		this.loadTask = loadTask;
	}

	/**
	 * Runs before onActivityCreated, so appContext and mainActivity exist when the arguments and
	 * views are set up there. setHasOptionsMenu makes the fragment receive onCreateOptionsMenu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * The refresh spinner is moved down by the action bar height plus 50 dp, on top of the
	 * dimension margins, so it appears below the toolbar instead of behind it. Both the list and
	 * the empty view can start a pull.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Setup refresh listener which triggers new data loading
		swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		int swipeStart = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int swipeEnd = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
		swipeStart = swipeStart + getActionBarSize() + DisplayUtils.dpToPx(getContext(), 50.0F);
		swipeEnd = swipeEnd + getActionBarSize() + DisplayUtils.dpToPx(getContext(), 50.0F);
		swipeRefreshLayout.setProgressViewOffset(false, swipeStart, swipeEnd);

		swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

		if (appContext.themeManager.isDarkTheme()) {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Tapping the app-bar search text expands the search menu item that onCreateOptionsMenu
	 * stored. The menu is made visible again each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Report analytics
		appContext.analytics.trackScreen(Constants.ScreenName.FeedArticleView);

		final TextView searchNav = (TextView) getActivity().findViewById(R.id.app_bar_search);
		if (searchNav != null) {
			searchNav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					searchMenuItem.expandActionView();
				}
			});

			searchNav.setVisibility(View.VISIBLE);
		}

		setMenuVisibility(true);
	}

	/**
	 * Returning false leaves text changes to the SearchView's default handling.
	 */
	@Override
	public boolean onQueryTextChange(String text) {

		// Dont care about this.
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * A submitted query opens the forum search screen with the module id and the query, and
	 * collapses the expanded search field. Returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}

		return true;
	}

	/**
	 * Search is shown only when the user is signed in or the module allows guest search, and only
	 * when the host is MainActivity. The new-topic item and the floating button are shown only in
	 * Browse mode. The subscribe toggle is hidden here and appears only in the context menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Update Menu Items
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_topic_option_menu, menu);

		try {

			searchMenuItem = menu.findItem(R.id.menu_search);

			if (getForumModule().isSignedIn() || getForumModule().isGuestSearchAllowed()) {

				searchMenuItem.setVisible(true);

				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();

					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			} else {
				searchMenuItem.setVisible(false);
			}

			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			MenuItem menuNewTopic = menu.findItem(R.id.menu_new_thread);

			menuNewTopic.setVisible(getDisplayMode() == Constants.ForumDisplayMode.Browse);
			fabVisible = getDisplayMode() == Constants.ForumDisplayMode.Browse;
			if (fabVisible) {
				fab.show(false);
			} else {
				fab.hide(false);
			}

			// Icons are tinted white when white contrasts best with the action bar color, and
			// grey600 otherwise.
			if (ColorUtils.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				menuRefresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuRefresh, com.just.agentweb.R.color.white);

				menuNewTopic.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, menuNewTopic, com.just.agentweb.R.color.white);

				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, com.just.agentweb.R.color.white);
			} else {
				menuRefresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuRefresh, R.color.grey600);

				menuNewTopic.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, menuNewTopic, R.color.grey600);

				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
			}

			menu.findItem(R.id.menu_toggle_subscribe).setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_refresh).setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hande item selected
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh is ignored while a load is running. In Subscribed mode the subscription
			// cache is cleared first so the server is asked again. The rows are cleared, pageIndex
			// goes back to -1 so the next task fetches page 0, and the footer returns through
			// resumePaging.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
				if (getDisplayMode() == Constants.ForumDisplayMode.Subscribed) {
					appContext.forumManager.clearSubscriptionCache(moduleId);
				}

				if (getAdapter() != null) {
					getAdapter().clear();
					getAdapter().notifyDataSetChanged();

					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}

				pageIndex = -1;
				resumePaging();
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
			break;
		case R.id.menu_new_thread:

			if (!getForumModule().isSignedIn()) {
				// Navigate to login page
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				intent.putExtra("ARG_FORUM_ID", forumId);
				startActivityForResult(intent, 4);
			}
			break;
		}

		// Both handled items still fall through to the superclass, whose return value is returned.
		return super.onOptionsItemSelected(item);
	}

	// Paging starts again, with its footer, after the last page was reached.
	public void resumePaging() {
		if (!canLoadMore) {
			canLoadMore = true;
			listView.addFooterView(footerView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the new-topic screen started from the floating button or menu; a
		// RESULT_FIRST_USER result reloads from page 0, like a refresh but without clearing the
		// subscription cache.
		if (requestCode == 4 && resultCode == Activity.RESULT_FIRST_USER) {
			if (getAdapter() != null) {
				getAdapter().clear();
				getAdapter().notifyDataSetChanged();

				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			pageIndex = -1;
			resumePaging();
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu selections are offered to each fragment in turn until one returns true, so
		// a fragment the user cannot see returns false and leaves the item to others. Positions
		// are list positions, so the header count is subtracted.
		if (getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				if (item.getItemId() == R.id.menu_toggle_subscribe) {
					toggleSubscribe(info.position - getHeaderCount());
					return true;
				} else if (item.getItemId() == R.id.menu_share) {
					shareTopic(info.position - getHeaderCount());
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_original_post) {
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
					return true;
				} else {
					return super.onContextItemSelected(item);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	/**
	 * The header title is the row's title when it has one. The subscribe toggle is hidden for
	 * signed-out users.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ForumListItem item = adapter.getItem(info.position - getHeaderCount());

			if (item.title != null) {
				menu.setHeaderTitle(item.title);
			}

			getActivity().getMenuInflater().inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem toggleSubscribeItem = menu.findItem(R.id.menu_toggle_subscribe);

			if (!getForumModule().isSignedIn()) {
				toggleSubscribeItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onRefresh() {
		// The pull spinner is dismissed after 1000 ms however long the load takes. The reload
		// itself follows the same rules as the refresh menu item and is skipped while a task is
		// running.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSwipeRefreshLayout().setRefreshing(false);
			}
		}, 1000);

		if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
			if (getDisplayMode() == Constants.ForumDisplayMode.Subscribed) {
				appContext.forumManager.clearSubscriptionCache(moduleId);
			}

			if (getAdapter() != null) {
				getAdapter().clear();
				getAdapter().notifyDataSetChanged();

				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			pageIndex = -1;
			resumePaging();
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * An upward gesture hides the floating button and, under MainActivity, the toolbar and banner;
	 * a downward gesture shows them again. The button only moves in Browse mode, and each change
	 * is made only when the current state differs.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

		if (scrollState == ScrollState.UP) {
			if (fabVisible && !fab.isHidden()) {
				fab.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (fabVisible && fab.isHidden()) {
				fab.show(true);
			}
		}

		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarVisible()) {
					mainActivity.hideToolbar(null);
					appContext.bannerManager.hide();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarVisible()) {
					mainActivity.showToolbar(null);
					appContext.bannerManager.show();
				}
			}
		}
	}
}
