// Stand-in for the Frontia signed-in account and its details (id, name, head picture URL).
package com.baidu.frontia;

public class FrontiaUser {

	public static class FrontiaUserDetail {
		private final String id, name, headUrl;

		public FrontiaUserDetail(String id, String name, String headUrl) {
			this.id = id;
			this.name = name;
			this.headUrl = headUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
