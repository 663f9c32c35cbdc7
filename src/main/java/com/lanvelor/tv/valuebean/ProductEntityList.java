/*
 * Plain data holders for the catalog JSON. Gson sets the private fields by reflection, so each
 * field name must match its JSON key, and there are no setters. A key missing from the answer
 * leaves its field null; a missing list is null, not empty.
 */
package com.lanvelor.tv.valuebean;

import java.util.List;

/**
 * The catalog as the content server sends it: the ad picture and the products, each with its
 * courses. Gson fills the fields by name.
 */
public class ProductEntityList {
	private String adPic;
	/**
	 * Products in catalog order; the app's product indices count positions in this list.
	 */
	private List<VideoInfo> videoInfo;

	public String getAdPic() {
		return adPic;
	}

	public List<VideoInfo> getVideoInfo() {
		return videoInfo;
	}

	/** A product: imgUrl21 is its small picture, imgUrl22 its big one. */
	public static class VideoInfo {
		private String name;
		private String imgUrl21;
		private String imgUrl22;
		/**
		 * The product's courses in their episode order.
		 */
		private List<Data> data;

		public String getName() {
			return name;
		}

		public String getImgUrl21() {
			return imgUrl21;
		}

		public String getImgUrl22() {
			return imgUrl22;
		}

		public List<Data> getData() {
			return data;
		}

		/** A course: its name, cover and video. */
		public static class Data {
			private String name;
			private String imgUrl;
			private String videoUrl;

			public String getName() {
				return name;
			}

			public String getImgUrl() {
				return imgUrl;
			}

			public String getVideoUrl() {
				return videoUrl;
			}
		}
	}
}
