// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): its comment screen
// for one entity. Shows the entity's comments, counts the visit as a view, and posts what the user
// types as a new comment. Built in code: the stand-in has no resources.
package com.lorlanix.ui.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlanix.SocialStore;
import com.lorlanix.entity.Comment;

public class CommentActivity extends Activity {
	public static final String EXTRA_KEY = "com.lorlanix.entity.key";
	public static final String EXTRA_NAME = "com.lorlanix.entity.name";

	private String key;
	private LinearLayout commentList;
	private TextView emptyText;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = getIntent().getStringExtra(EXTRA_KEY);
		String name = getIntent().getStringExtra(EXTRA_NAME);
		setTitle(name != null ? name : "Comments");

		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText(name);
		title.setTextSize(18);
		root.addView(title);

		ScrollView scroll = new ScrollView(this);
		commentList = new LinearLayout(this);
		commentList.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(commentList);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		emptyText = new TextView(this);
		emptyText.setText("No comments yet. Be the first!");

		input = new EditText(this);
		input.setHint("Write a comment");
		root.addView(input);

		Button post = new Button(this);
		post.setText("Post comment");
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.isEmpty()) {
					input.setError("Write something first");
					return;
				}
				SocialStore.addComment(key, text);
				input.setText("");
				showComments();
			}
		});
		root.addView(post);

		setContentView(root);
		SocialStore.view(key);
		showComments();
	}

	private void showComments() {
		commentList.removeAllViews();
		String author = SocialStore.getCurrentUser().getFirstName();
		for (Comment comment : SocialStore.getComments(key)) {
			TextView row = new TextView(this);
			row.setText((author != null ? author : "You") + ": " + comment.getText());
			row.setPadding(0, 8, 0, 8);
			commentList.addView(row);
		}
		if (commentList.getChildCount() == 0) {
			commentList.addView(emptyText);
		}
	}
}
