/*
 * Binds a bag listing. Each entry carries its type, type id, count and end text, plus an Item with
 * name, file name, intro, combo and effect text, the allowed send numbers and the gift items
 * bundled inside it. The three list fields start as empty ArrayLists, so a fresh object gives no
 * null list unless a setter is passed null. Each nested class is Serializable, so the whole tree
 * can be written out together.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BagItemList implements Serializable {
    /**
     * Its value equals the name of the list field below; nothing in this class reads it.
     */
    public static final String REQUEST_CODE = "bag_item_list";
    /**
     * When the key bag_item_list is absent the empty list stays in place, since a binder only
     * calls the setter for keys it finds.
     */
    private List<BagItem> bag_item_list = new ArrayList<>();

    public List<BagItem> getBag_item_list() {
        return bag_item_list;
    }

    public void setBag_item_list(List<BagItem> bag_item_list) {
        this.bag_item_list = bag_item_list;
    }

    public static class BagItem implements Serializable {
        private String id;
        private String type;
        private String type_id;
        /**
         * The count is kept as text and must be parsed before any arithmetic, so "3" becomes 3.
         */
        private String number;
        private String end_at_text;
        /**
         * This is a single Item, unlike Item.item below, which is a list of GiftBagItem; the names
         * match but the types differ.
         */
        private Item item;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getEnd_at_text() {
            return end_at_text;
        }

        public void setEnd_at_text(String end_at_text) {
            this.end_at_text = end_at_text;
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public static class Item implements Serializable {
            private String name;
            private String filename;
            private String intro;
            private String combo;
            private String effect;
            /**
             * Integers are bound as sent, so [1, 10, 99] gives three Integer entries in that
             * order.
             */
            private List<Integer> send_number = new ArrayList<>();
            /**
             * Holds the GiftBagItem entries inside this item, each with its own name, filename and
             * number text.
             */
            private List<GiftBagItem> item = new ArrayList<>();

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public String getCombo() {
                return combo;
            }

            public void setCombo(String combo) {
                this.combo = combo;
            }

            public String getEffect() {
                return effect;
            }

            public void setEffect(String effect) {
                this.effect = effect;
            }

            public List<Integer> getSend_number() {
                return send_number;
            }

            public void setSend_number(List<Integer> send_number) {
                this.send_number = send_number;
            }

            public List<GiftBagItem> getItem() {
                return item;
            }

            public void setItem(List<GiftBagItem> item) {
                this.item = item;
            }

            public static class GiftBagItem implements Serializable {
                private String name;
                private String filename;
                /**
                 * Text as well, parsed separately from BagItem.number.
                 */
                private String number;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getFilename() {
                    return filename;
                }

                public void setFilename(String filename) {
                    this.filename = filename;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }
            }
        }
    }
}
