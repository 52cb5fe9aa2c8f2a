// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of CommentUtils.addComment.
package com.lorlanix.listener.comment;

import com.lorlanix.entity.Comment;
import com.lorlanix.error.SocializeException;

public interface CommentAddListener {
	void onCreate(Comment comment);

	void onError(SocializeException error);
}
