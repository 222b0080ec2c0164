/*
 * Shows one level of a module's forum tree as a list of cards and goes deeper on each tap.
 * onCreateView reads the module and forum ids from its arguments and lists that forum's direct
 * children, themed by the dark-theme setting. openForum picks the next page and swaps it into the
 * parent fragment's forum_browse_root_frame with a back-stack entry, so Back returns to this
 * level.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellaren.context.ApplicationContext;
import com.khalid.android.tech.news.R;

import app.core.constants.Constants;
import app.core.data.forum.ForumInfo;
import app.core.util.DisplayUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The child forums of the forum "ForumId" in the module "ModuleId". It lies over the topic list in
 * MainActivity's forum_browse_root_frame, so its background is opaque.
 */
public class ForumBrowseFragment extends Fragment {
	public ApplicationContext appContext;
	public long moduleId;
	public String forumId;

	/**
	 * Scans the module's whole forum list and keeps forums whose parentId equals the given id, in
	 * module order; an id with no children gives an empty list, and a forum with a null parentId
	 * never matches.
	 */
	public List<ForumInfo> getChildren(String parentId) {
		List<ForumInfo> children = new ArrayList<ForumInfo>();
		for (ForumInfo forum : appContext.forumManager.getModule(moduleId).forums) {
			if (parentId.equals(forum.parentId)) {
				children.add(forum);
			}
		}
		return children;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields are filled here because the activity and arguments exist only once the
		// fragment is attached, and getChildren relies on them.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		moduleId = getArguments().getLong("ModuleId");
		forumId = getArguments().getString("ForumId");
		final boolean dark = appContext.themeManager.isDarkTheme();
		// Title and icon in the theme's title colour, as the topic list's forum rows.
		final int titleColor = getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title);

		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));
		// The first row starts below the toolbar and the banner (action bar height + 54dp).
		TypedValue actionBarSize = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
		// For example, a 56dp action bar on a density-2 screen gives 112px, plus 108px for the
		// 54dp, so the top padding is 220px.
		listView.setPadding(0, TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics())
				+ DisplayUtils.dpToPx(appContext, 54), 0, 0);
		// With clipping off, rows scroll up under the toolbar and banner instead of being cut at
		// the padding edge.
		listView.setClipToPadding(false);

		// The children are worked out once, when the view is built.
		listView.setAdapter(new ArrayAdapter<ForumInfo>(getActivity(), 0, getChildren(forumId)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps its inflated card, so only its text and colours are bound
				// again.
				if (convertView == null) {
					convertView = inflater.inflate(dark ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light,
							parent, false);
				}
				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(getItem(position).name);
				title.setTextColor(titleColor);
				((ImageView) convertView.findViewById(R.id.icon)).setColorFilter(titleColor);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openForum((ForumInfo) parent.getItemAtPosition(position));
			}
		});
		return listView;
	}

	// A forum with children of its own or sub-only opens as another browse page, any other as its
	// topics in Browse mode.
	public void openForum(ForumInfo forum) {
		try {
			Fragment fragment;
			Bundle bundle = new Bundle();
			// A sub-only forum opens as a browse page even without children, which then shows an
			// empty list; the two fragments read different argument keys, so each branch fills its
			// own.
			if (forum.subOnly || !getChildren(forum.id).isEmpty()) {
				fragment = new ForumBrowseFragment();
				bundle.putString("ForumId", forum.id);
				bundle.putLong("ModuleId", moduleId);
			} else {
				fragment = new ForumTopicFragment();
				bundle.putString("ARG_FORUM_ID", forum.id);
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Constants.ForumDisplayMode.Browse);
			}
			fragment.setArguments(bundle);
			// The page goes through the parent fragment's child manager, so this fragment has to
			// sit inside a parent fragment.
			FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.forum_browse_root_frame, fragment);
			transaction.addToBackStack(null);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		} catch (Exception ex) {
			// Any failure while building or committing the page is logged, and the tap then does
			// nothing.
			ErrorLogger.logException(ex);
		}
	}
}
