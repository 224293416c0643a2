/*
 * Wraps one DATA object of five text fields, exposed only through getters.
 */
package com.renrorio.tqw.bean;

/** A product's detail as the mall's order page reads it with Gson. */
public class DetailBean {

    /**
     * With no setters in either class, these fields are filled only by reflection, which matches
     * field names to keys; renaming DATA or any inner field changes which key fills it.
     */
    private DATABean DATA;

    public DATABean getDATA() {
        return DATA;
    }

    public static class DATABean {
        private String count;
        private String name;
        private String headpic;
        /**
         * pricex is text, so arithmetic on it needs parsing first.
         */
        private String pricex;
        private String users_id;

        public String getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getPricex() {
            return pricex;
        }

        public String getUsers_id() {
            return users_id;
        }
    }
}
