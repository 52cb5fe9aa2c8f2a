// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): comments on entities.
// showCommentView opens the stand-in's comment screen (ui.comment.CommentActivity).
package com.lorlanix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorlanix.entity.Comment;
import com.lorlanix.entity.Entity;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.comment.CommentAddListener;
import com.lorlanix.ui.comment.CommentActivity;

public final class CommentUtils {
	private CommentUtils() {
	}

	public static void addComment(Activity activity, Entity entity, String text, CommentAddListener listener) {
		if (entity == null || entity.getKey() == null) {
			SocialStore.post(() -> listener.onError(new SocializeException("No entity to comment on")));
			return;
		}
		Comment comment = SocialStore.addComment(entity.getKey(), text);
		SocialStore.post(() -> listener.onCreate(comment));
	}

	public static void showCommentView(Context context, Entity entity) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(CommentActivity.EXTRA_KEY, entity.getKey());
		intent.putExtra(CommentActivity.EXTRA_NAME, entity.getName());
		context.startActivity(intent);
	}
}
