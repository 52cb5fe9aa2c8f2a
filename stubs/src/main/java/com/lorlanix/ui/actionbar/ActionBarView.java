// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the bar under an
// entity showing its view, comment and like counts. Being shown for an entity counts a view; the
// second button opens the entity's comment screen, the third likes or unlikes it for the current
// user. The counts are shown anew when the bar's window gets the focus back.
package com.lorlanix.ui.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorlanix.CommentUtils;
import com.lorlanix.SocialStore;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;

public class ActionBarView extends LinearLayout {
	private final ActionBarButton viewsButton;
	private final ActionBarButton commentsButton;
	private final ActionBarButton likeButton;
	private ActionBarListener actionBarListener;
	private Entity entity;
	private String viewedKey;

	public ActionBarView(Context context) {
		this(context, null);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.parseColor("#222222"));
		ActionBarLayoutView layout = new ActionBarLayoutView(context);
		viewsButton = addButton(layout);
		commentsButton = addButton(layout);
		likeButton = addButton(layout);
		commentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments();
			}
		});
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLike();
			}
		});
		addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refresh();
	}

	public void setActionBarListener(ActionBarListener listener) {
		actionBarListener = listener;
	}

	public void setActionBarOptions(ActionBarOptions options) {
		if (options != null && options.getBackgroundColor() != null) {
			setBackgroundColor(options.getBackgroundColor());
		}
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
		String key = entity == null ? null : entity.getKey();
		if (key != null && !key.equals(viewedKey)) {
			viewedKey = key;
			SocialStore.view(key);
		}
	}

	public void refresh() {
		if (entity == null || entity.getKey() == null) {
			viewsButton.setText("0 Views");
			commentsButton.setText("0 Comments");
			likeButton.setText("Like (0)");
			return;
		}
		Entity current = SocialStore.getEntity(entity.getKey());
		EntityStats stats = current.getEntityStats();
		viewsButton.setText(stats.getViews() + " Views");
		commentsButton.setText(stats.getComments() + " Comments");
		likeButton.setText((current.getUserEntityStats().isLiked() ? "Liked (" : "Like (") + stats.getLikes() + ")");
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			refresh();
		}
	}

	private void showComments() {
		if (entity == null || entity.getKey() == null) {
			return;
		}
		CommentUtils.showCommentView(getContext(), entity);
	}

	private void toggleLike() {
		if (entity == null || entity.getKey() == null) {
			return;
		}
		if (!SocialStore.unlike(entity.getKey())) {
			SocialStore.like(entity.getKey());
		}
		refresh();
	}

	private static ActionBarButton addButton(ActionBarLayoutView layout) {
		ActionBarButton button = new ActionBarButton(layout.getContext());
		int padding = (int) (8 * layout.getResources().getDisplayMetrics().density);
		button.setPadding(padding, padding, padding, padding);
		layout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}
}
