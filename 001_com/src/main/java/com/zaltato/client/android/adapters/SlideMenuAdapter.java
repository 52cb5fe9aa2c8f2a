/*
 * Binds a list of menu items to the rows of a drawer list, inflating one of two row layouts
 * depending on a flag passed to the constructor. getView reuses rows through a ViewHolder stored
 * as the view tag and resets the title styling first. It then picks a row shape from the item: a
 * plus-one row, a list row whose children supply a title and up to three icons with their own
 * click listeners, an indented expandable row, or a plain row. Expandable and plain items become a
 * bold section header, a blank spacer or an icon row, depending on their icon, image URL and text.
 * The row whose id matches ContainerActivity.drawerItemId gets a highlight background. Because
 * rows are recycled, most branches set every visibility, padding and listener they depend on
 * instead of relying on the reused view.
 */
package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.helpers.ViewHolder;
import com.zaltato.client.android.model.Factory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of each slide menu rows.
 *
 */
public class SlideMenuAdapter extends BaseAdapter {

	/**
	 * Obtained once from the activity's system service and used only when no recycled row is
	 * supplied.
	 */
	private LayoutInflater mInflater;
	private Activity mActivity;
	private List<NXRMenuItem> mMenuList;
	/**
	 * Selects the chatter row layout at inflation and changes title coloring. In chatter mode most
	 * branches skip the fixed title color, and plain rows get their layout colors back.
	 */
	private boolean isChatterMenu = false;
	int count = 0;
	/**
	 * Shared by every profile image load. Results are cached in memory and on disk, and the
	 * no-avatar drawable is shown for an empty URI, on failure and as the stub while loading.
	 */
	DisplayImageOptions imageLoaderDefaultOptions;

	/**
	 * The two-argument form leaves isChatterMenu false, so rows use the regular layout. The list
	 * is kept by reference, so callers that change it must notify the adapter before the list
	 * redraws.
	 */
	public SlideMenuAdapter(Activity context, List<NXRMenuItem> menuList) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = context;
		mMenuList = menuList;
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.no_avatar_image)
		.showImageOnFail(R.drawable.no_avatar_image)
		.showStubImage(R.drawable.no_avatar_image).build();
		// Read once here and reapplied to the title on every bind, which undoes the smaller
		// padding set for section headers.
		textPadding = mActivity.getResources().getDimensionPixelSize(
				R.dimen.slide_menu_padding);
	}

	/**
	 * Same setup as the two-argument constructor, plus the chatter flag that selects the row
	 * layout and the title coloring.
	 */
	public SlideMenuAdapter(Activity context, List<NXRMenuItem> menuList,
			boolean isChatterMenu) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = context;
		mMenuList = menuList;
		imageLoaderDefaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.no_avatar_image)
		.showImageOnFail(R.drawable.no_avatar_image)
		.showStubImage(R.drawable.no_avatar_image).build();
		this.isChatterMenu = isChatterMenu;
		textPadding = mActivity.getResources().getDimensionPixelSize(
				R.dimen.slide_menu_padding);
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public NXRMenuItem getItem(int position) {
		return mMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they do not stay with an item when the list is reordered.
		return position;
	}

	/**
	 * Reassigned on each profile row bind: 60x60 on extra-large screens and 40x40 otherwise.
	 */
	ImageSize targetSize;
	int textPadding=0;
	/**
	 * Captured from the first inflated title, before any code recolors it, so chatter rows can
	 * return to the layout's own colors.
	 */
	private ColorStateList titleColors;

	/**
	 * Inflates and tags a new row only when convertView is null; otherwise it reuses the holder in
	 * the tag. A reused row may carry state from any other item type, so the shared title and line
	 * settings are reset before the item-specific branch runs.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			count = getCount();
			if (isChatterMenu) {
				convertView = mInflater.inflate(R.layout.slide_menu_row_chatter_gplus, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.slide_menu_row_gplus, parent, false);
			}

			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.row_title);
			// Only the first inflation sets this, while the title still holds its layout colors.
			if (titleColors == null) {
				titleColors = holder.title.getTextColors();
			}
			holder.mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.menu_row_layout);
			holder.menuIcon = (ImageButton) convertView
					.findViewById(R.id.row_icon);
			holder.profile_icon = (ImageButton) convertView.findViewById(R.id.profile_icon);
			holder.menuIcon_1 = (ImageButton) convertView.findViewById(R.id.row_icon_1);
			holder.menuIcon_2 = (ImageButton) convertView.findViewById(R.id.row_icon_2);
			holder.mPlusOneButton = (PlusOneButton) convertView.findViewById(R.id.plus_one_button);
			// The button is initialized with the app's store listing and request code 0 once per
			// inflated row, not on every bind.
			holder.mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.zaltato.client.android", 0);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.view_top_line = convertView.findViewById(R.id.view_top_line);
			holder.view_blank_space = convertView.findViewById(R.id.view_blank_space);
			// Storing the holder in the tag lets later binds skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These resets undo header styling that a recycled row may still have: 14sp bold with
		// padding 20,3,0,3. They also hide the top line, which only co-worker rows show.
		holder.title.setPadding(textPadding, textPadding, textPadding, textPadding);
		holder.title.setTextSize(20);
		holder.title.setTypeface(null, Typeface.NORMAL);
		holder.view_top_line.setVisibility(View.GONE);
		NXRMenuItem menuItem = getItem(position);
		holder.menu = menuItem;
		// The selected row gets a solid highlight. When the collapse-log item is selected, nothing
		// is set, so its background stays whatever the row already had.
		if (ContainerActivity.drawerItemId == menuItem.getId()) {
			if (menuItem.getId() != R.id.custom_menu_collapse_log) {
				holder.mainLayout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.very_light_ics_blue));
			}
		} else {
			holder.mainLayout
			.setBackgroundResource(R.drawable.selector_drawer_row);
		}
		// The plus-one row hides every other view and shows the button only when Google Play
		// services report SUCCESS.
		if (menuItem.getId() == R.id.custom_menu_gplus) {
			holder.menuIcon.setVisibility(View.GONE);
			holder.profile_icon.setVisibility(View.GONE);
			holder.menuIcon_1.setVisibility(View.GONE);
			holder.menuIcon_2.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.GONE);
			holder.view_top_line.setVisibility(View.GONE);
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) ==  ConnectionResult.SUCCESS) {
				holder.mPlusOneButton.setVisibility(View.VISIBLE);
			} else {
				holder.mPlusOneButton.setVisibility(View.GONE);
			}
		} else if (menuItem.isListMenu()) {
			holder.mPlusOneButton.setVisibility(View.GONE);
			ArrayList<NXRMenuItem> childMenuList = menuItem.getMenuList();
			// Exactly two children: the second child's icon goes in menuIcon_1, which is pinned to
			// the right edge.
			if (childMenuList != null && childMenuList.size() > 1 && childMenuList.size() < 3) {
				NXRMenuItem first = childMenuList.get(0);
				NXRMenuItem second = childMenuList.get(1);
				// A first child with no icon resource (-1) but with an image URL becomes a profile
				// row that shows the signed-in picture instead of an icon. This branch applies the
				// fixed title color even in chatter mode.
				if (first.getIconResourceId() == -1 && first.getImageUrl() != null) {
					holder.title.setText(first.getMenu());
					holder.title.setTextColor(Color.parseColor("#58595B"));
					holder.menuIcon.setVisibility(View.GONE);
					holder.profile_icon.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.VISIBLE);
					if (first.getId() != R.id.custom_menu_gplus) {
						holder.view_line.setVisibility(View.VISIBLE);
					}
					holder.menuIcon_1.setVisibility(View.VISIBLE);
					holder.menuIcon_2.setVisibility(View.GONE);
					try {
						// The rule is added here and removed in the three-child branch, because a
						// recycled row keeps whatever layout params it last had.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.menuIcon_1.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						holder.menuIcon_1.setLayoutParams(params);
					} catch (Exception e) {
					}
					holder.view_blank_space.setVisibility(View.GONE);
					convertView.setPadding(0, 0, 0, 0);
					holder.menuIcon_1.setImageResource(second.getIconResourceId());
					holder.profile_icon.setOnClickListener(first.getClickListner());
					holder.menuIcon_1.setOnClickListener(second.getClickListner());
					convertView.setOnClickListener(first.getClickListner());
					// For example, an extra-large screen requests a 60x60 bitmap, while large and
					// normal screens both request 40x40.
					if (ScreenHelper.isExtraLargeScreen(mActivity)) {
						targetSize = new ImageSize(60,60);
					} else if (ScreenHelper.isLargeScreen(mActivity)) {
						targetSize = new ImageSize(40,40);
					} else {
						targetSize = new ImageSize(40,40);
					}
					if (Factory.getProfilePicUrl() != null) {
						// A final copy is needed for the anonymous listener. It sets the bitmap on
						// the profile icon once loading completes, and sets the no-avatar image
						// when loading starts, fails or is cancelled.
						final ViewHolder tmpHolder = holder;
						ImageLoader.getInstance().loadImage(Factory.getProfilePicUrl(), targetSize, imageLoaderDefaultOptions,
								new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								tmpHolder.profile_icon.setImageResource(R.drawable.no_avatar_image);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								tmpHolder.profile_icon.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								tmpHolder.profile_icon.setImageResource(R.drawable.no_avatar_image);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								tmpHolder.profile_icon.setImageResource(R.drawable.no_avatar_image);
							}
						});
					} else {
						holder.profile_icon.setImageResource(R.drawable.no_avatar_image);
					}
				} else {
					holder.title.setText(first.getMenu());
					if (!isChatterMenu) {
						holder.title.setTextColor(Color.parseColor("#58595B"));
					}
					holder.menuIcon.setVisibility(View.VISIBLE);
					holder.profile_icon.setVisibility(View.GONE);
					holder.menuIcon_1.setVisibility(View.VISIBLE);
					holder.menuIcon_2.setVisibility(View.GONE);
					try {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.menuIcon_1.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						holder.menuIcon_1.setLayoutParams(params);
					} catch (Exception e) {
					}
					holder.title.setVisibility(View.VISIBLE);
					// Friends and co-worker rows drop the bottom divider. Co-worker rows also show
					// the top line that was hidden at the start of the bind.
					if (first.getId() == R.id.custom_menu_friends
							|| first.getId() == R.id.custom_menu_co_worker) {
						holder.view_line.setVisibility(View.GONE);
						if (first.getId() == R.id.custom_menu_co_worker) {
							holder.view_top_line.setVisibility(View.VISIBLE);
						}
					} else {
						if (first.getId() != R.id.custom_menu_gplus) {
							holder.view_line.setVisibility(View.VISIBLE);
						}
					}
					holder.view_blank_space.setVisibility(View.GONE);
					holder.menuIcon.setImageResource(first.getIconResourceId());
					holder.menuIcon_1.setImageResource(second.getIconResourceId());
					convertView.setPadding(0, 0, 0, 0);
					holder.menuIcon.setOnClickListener(first.getClickListner());
					holder.menuIcon_1.setOnClickListener(second.getClickListner());
					convertView.setOnClickListener(first.getClickListner());
				}

			} else if (childMenuList != null && childMenuList.size() > 2) {
				NXRMenuItem first = childMenuList.get(0);
				NXRMenuItem second = childMenuList.get(1);
				NXRMenuItem third = childMenuList.get(2);
				try {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.menuIcon_1.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					holder.menuIcon_1.setLayoutParams(params);
				} catch (Exception e) {
				}
				holder.title.setText(first.getMenu());
				if (!isChatterMenu) {
					holder.title.setTextColor(Color.parseColor("#58595B"));
				}
				holder.menuIcon.setVisibility(View.VISIBLE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.VISIBLE);
				holder.menuIcon_2.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				if (first.getId() == R.id.custom_menu_friends
						|| first.getId() == R.id.custom_menu_co_worker) {
					holder.view_line.setVisibility(View.GONE);
					if (first.getId() == R.id.custom_menu_co_worker) {
						holder.view_top_line.setVisibility(View.VISIBLE);
					}
				} else {
					holder.view_line.setVisibility(View.VISIBLE);
				}
				holder.view_blank_space.setVisibility(View.GONE);
				holder.menuIcon.setImageResource(first.getIconResourceId());
				holder.menuIcon_1.setImageResource(second.getIconResourceId());
				holder.menuIcon_2.setImageResource(third.getIconResourceId());
				convertView.setPadding(0, 0, 0, 0);
				holder.menuIcon.setOnClickListener(first.getClickListner());
				holder.menuIcon_1.setOnClickListener(second.getClickListner());
				holder.menuIcon_2.setOnClickListener(third.getClickListner());
				convertView.setOnClickListener(first.getClickListner());
			} else if (childMenuList != null && childMenuList.size() > 0 && childMenuList.size() < 2) {
				NXRMenuItem first = childMenuList.get(0);
				holder.title.setText(first.getMenu());
				if (!isChatterMenu) {
					holder.title.setTextColor(Color.parseColor("#58595B"));
				}
				holder.menuIcon.setVisibility(View.VISIBLE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				if (first.getId() == R.id.custom_menu_friends
						|| first.getId() == R.id.custom_menu_co_worker) {
					holder.view_line.setVisibility(View.GONE);
					if (first.getId() == R.id.custom_menu_co_worker) {
						holder.view_top_line.setVisibility(View.VISIBLE);
					}
				} else {
					if (first.getId() != R.id.custom_menu_gplus) {
						holder.view_line.setVisibility(View.VISIBLE);
					}
				}
				holder.view_blank_space.setVisibility(View.GONE);
				convertView.setPadding(0, 0, 0, 0);
				holder.menuIcon.setImageResource(first.getIconResourceId());
				holder.menuIcon.setOnClickListener(first.getClickListner());
				convertView.setOnClickListener(first.getClickListner());
			}
		} else if (menuItem.isExpandableListMenu()) {
			holder.mPlusOneButton.setVisibility(View.GONE);
			// No icon (-1), no image URL and non-empty text make a section header: a bold 14sp
			// title with no icon or divider.
			if (menuItem.getIconResourceId() == -1
					&& menuItem.getImageUrl() == null
					&& !menuItem.getMenu().equals("")) {
				holder.title.setText(menuItem.getMenu());
				holder.title.setTextColor(Color.parseColor("#58595B"));
				holder.view_line.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setPadding(20, 3, 0, 3);
				holder.title.setTextSize(14);
				holder.title.setTypeface(null, Typeface.BOLD);
				holder.menuIcon.setVisibility(View.GONE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.view_blank_space.setVisibility(View.GONE);
			} else if (menuItem.getIconResourceId() == -1
					&& menuItem.getImageUrl() == null
					&& menuItem.getMenu().equals("")) {
				// Empty text with no icon or URL yields a spacer row that shows only the blank
				// space view.
				holder.title.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.GONE);
				holder.menuIcon.setVisibility(View.GONE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.view_blank_space.setVisibility(View.VISIBLE);
			} else {
				holder.title.setText(menuItem.getMenu());
				if (!isChatterMenu) {
					holder.title.setTextColor(Color.parseColor("#58595B"));
				}
				holder.menuIcon.setVisibility(View.VISIBLE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				if (menuItem.getId() == R.id.custom_menu_friends
						|| menuItem.getId() == R.id.custom_menu_help_center) {
					holder.view_line.setVisibility(View.GONE);
				} else {
					if (menuItem.getId() == R.id.custom_menu_co_worker) {
						holder.view_line.setVisibility(View.GONE);
						holder.view_top_line.setVisibility(View.VISIBLE);
					} else {
						if (menuItem.getId() == R.id.custom_menu_gplus
								|| menuItem.getId() == R.id.custom_menu_sleep) {

						} else {
							holder.view_line.setVisibility(View.VISIBLE);
						}
					}
				}
				holder.view_blank_space.setVisibility(View.GONE);
				holder.menuIcon.setImageResource(menuItem.getIconResourceId());
			}
			try {
				convertView.setPadding(35, 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both the main icon and the whole row fire the item's own listener.
			holder.menuIcon.setOnClickListener(menuItem.getClickListner());
			convertView.setOnClickListener(menuItem.getClickListner());

		} else {
			holder.mPlusOneButton.setVisibility(View.GONE);
			// Chatter plain rows start from the captured layout colors, since a recycled row may
			// still hold the fixed color set by a header or list row.
			if (isChatterMenu) {
				holder.title.setTextColor(titleColors);
			}
			if (menuItem.getIconResourceId() == -1
					&& menuItem.getImageUrl() == null
					&& !menuItem.getMenu().equals("")) {
				holder.title.setText(menuItem.getMenu());
				holder.title.setTextColor(Color.parseColor("#58595B"));
				holder.view_line.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setPadding(20, 3, 0, 3);
				holder.title.setTextSize(14);
				holder.title.setTypeface(null, Typeface.BOLD);
				holder.menuIcon.setVisibility(View.GONE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.view_blank_space.setVisibility(View.GONE);
			} else if (menuItem.getIconResourceId() == -1
					&& menuItem.getImageUrl() == null
					&& menuItem.getMenu().equals("")) {
				holder.title.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.GONE);
				holder.menuIcon.setVisibility(View.GONE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.view_blank_space.setVisibility(View.VISIBLE);
			} else {
				holder.title.setText(menuItem.getMenu());
				if (!isChatterMenu) {
					holder.title.setTextColor(Color.parseColor("#58595B"));
				}
				holder.menuIcon.setVisibility(View.VISIBLE);
				holder.profile_icon.setVisibility(View.GONE);
				holder.menuIcon_1.setVisibility(View.GONE);
				holder.menuIcon_2.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				if (menuItem.getId() == R.id.custom_menu_friends
						|| menuItem.getId() == R.id.custom_menu_help_center) {
					holder.view_line.setVisibility(View.GONE);
				} else {
					if (menuItem.getId() == R.id.custom_menu_co_worker) {
						holder.view_line.setVisibility(View.GONE);
						holder.view_top_line.setVisibility(View.VISIBLE);
					} else {
						if (menuItem.getId() != R.id.custom_menu_gplus) {
							holder.view_line.setVisibility(View.VISIBLE);
						}
					}
				}
				holder.view_blank_space.setVisibility(View.GONE);
				holder.menuIcon.setImageResource(menuItem.getIconResourceId());
			}

			// Plain rows have no indent, which also clears the 35-pixel padding a recycled
			// expandable row may still carry.
			convertView.setPadding(0, 0, 0, 0);
			holder.menuIcon.setOnClickListener(menuItem.getClickListner());
			convertView.setOnClickListener(menuItem.getClickListner());
		}
		return convertView;
	}

}
