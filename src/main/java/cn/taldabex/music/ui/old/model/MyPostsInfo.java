/*
 * Holds a list of posts, each a PostInfo with forum id, title, counts and times as strings plus a
 * nested LastreView for the latest review. PostInfo and LastreView are inner, not static, classes,
 * so creating one needs an enclosing instance, for example myPosts.new PostInfo() and post.new
 * LastreView().
 */
package cn.taldabex.music.ui.old.model;

import java.util.List;

public class MyPostsInfo {
	/**
	 * The list is package-private and null until setTopic is called; getTopic returns the stored
	 * list itself, so changes made through it reach this object.
	 */
	List<PostInfo> topic;
	public List<PostInfo> getTopic() {
		return topic;
	}
	public void setTopic(List<PostInfo> topic) {
		this.topic = topic;
	}
	/**
	 * Fields are package-private and every setter stores its value unchanged, so views, reviews
	 * and timefield are text that must be parsed before any numeric use.
	 */
	public class PostInfo {
		String f_forum_id;
		String f_id;
		/**
		 * This is null until setF_lastreview is called, so readers must check it before calling
		 * getId or getName.
		 */
		LastreView f_lastreview;
		String f_lasttime;
		String f_attachment;
		String f_digest;
		String f_display;
		String f_reviews;
		String f_title;
		String f_timefield;
		String f_views;
		String f_uname;

		public String getF_forum_id() {
			return f_forum_id;
		}

		public void setF_forum_id(String f_forum_id) {
			this.f_forum_id = f_forum_id;
		}

		public String getF_id() {
			return f_id;
		}

		public void setF_id(String f_id) {
			this.f_id = f_id;
		}

		public LastreView getF_lastreview() {
			return f_lastreview;
		}

		public void setF_lastreview(LastreView f_lastreview) {
			this.f_lastreview = f_lastreview;
		}

		public String getF_lasttime() {
			return f_lasttime;
		}

		public void setF_lasttime(String f_lasttime) {
			this.f_lasttime = f_lasttime;
		}

		public String getF_attachment() {
			return f_attachment;
		}

		public void setF_attachment(String f_attachment) {
			this.f_attachment = f_attachment;
		}

		public String getF_digest() {
			return f_digest;
		}

		public void setF_digest(String f_digest) {
			this.f_digest = f_digest;
		}

		public String getF_display() {
			return f_display;
		}

		public void setF_display(String f_display) {
			this.f_display = f_display;
		}

		public String getF_reviews() {
			return f_reviews;
		}

		public void setF_reviews(String f_reviews) {
			this.f_reviews = f_reviews;
		}

		public String getF_title() {
			return f_title;
		}

		public void setF_title(String f_title) {
			this.f_title = f_title;
		}

		public String getF_timefield() {
			return f_timefield;
		}

		public void setF_timefield(String f_timefield) {
			this.f_timefield = f_timefield;
		}

		public String getF_views() {
			return f_views;
		}

		public void setF_views(String f_views) {
			this.f_views = f_views;
		}

		public String getF_uname() {
			return f_uname;
		}

		public void setF_uname(String f_uname) {
			this.f_uname = f_uname;
		}


		/**帖子的最后评论信息**/
		public class LastreView	{
			String id;
			String name;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

		}
	}
}
