/*
 * Provides one lazily created, process-wide instance of the purchase DAO, built with
 * double-checked locking so concurrent first calls still receive the same object.
 */
package com.lanrato.riversdk.jp37.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

public class JPPurchaseDao extends PurchaseDao {


    public static final String TAG = "JPPurchaseDao";

    private static volatile JPPurchaseDao instance = null;

    private JPPurchaseDao() {

    }

    public static JPPurchaseDao getInstance() {
        if (instance == null) {
            synchronized (JPPurchaseDao.class) {
                if (instance == null) {
                    instance = new JPPurchaseDao();
                }
            }
        }
        return instance;
    }

}
