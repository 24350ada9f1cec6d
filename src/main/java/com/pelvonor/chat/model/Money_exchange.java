/*
 * Plain data holder for two exchange offers of the same shape. Each MoneyExchangeDataBean carries
 * a ratio, a tips text and a list of options, and each option pairs a coin amount with a money
 * amount and an intro. Nothing here converts or checks values, and every number stays a String.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * user/info money_exchange_data (income to my coins) and to_exchange_data (income to another
 * user's coins).
 */
public class Money_exchange {
    /**
     * Both fields share one bean type, so code that renders one offer can render the other. Either
     * field is null until set.
     */
    private MoneyExchangeDataBean money_exchange_data;
    private MoneyExchangeDataBean to_exchange_data;

    public MoneyExchangeDataBean getMoney_exchange_data() {
        return money_exchange_data;
    }

    public void setMoney_exchange_data(MoneyExchangeDataBean money_exchange_data) {
        this.money_exchange_data = money_exchange_data;
    }

    public MoneyExchangeDataBean getTo_exchange_data() {
        return to_exchange_data;
    }

    public void setTo_exchange_data(MoneyExchangeDataBean to_exchange_data) {
        this.to_exchange_data = to_exchange_data;
    }

    public static class MoneyExchangeDataBean {
        private String ratio;
        private String tips;
        private List<ListBean> list;

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One option row. Coin and money are unparsed Strings, so any conversion between them
         * happens outside this class.
         */
        public static class ListBean {
            private String coin;
            private String money;
            private String intro;

            public String getCoin() {
                return coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }
        }
    }
}
