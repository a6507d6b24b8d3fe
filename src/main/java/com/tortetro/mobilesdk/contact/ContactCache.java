/*
 * Keeps a process-wide cache of phone-number rows from the contacts provider and a list of the
 * user's selected entries. loadContacts starts an asynchronous provider query. When the query
 * completes, the inner handler rebuilds contacts from the cursor, adds a lowercased pinyin form of
 * each name, closes the cursor and tells the listener whether any rows came back. Only after that
 * callback do getContacts and buildSelectedList have data to work with. buildSelectedList turns
 * the beans marked selected into name/number maps that getSelectedList exposes.
 */
package com.tortetro.mobilesdk.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.tortetro.sdkcore.util.Logger2;
import com.spare.pinyin.PinyinConverter;
import com.spare.pinyin.PinyinConverter.PinYin;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactCache {

    private static final String TAG = "ContactCache";
    /**
     * Created lazily under the class lock in getInstance; releaseInstance resets it without taking
     * that lock.
     */
    private static ContactCache instance;

    /**
     * 联系人对象
     */
    private ArrayList<ContactBean> contacts;

    /**
     * 选中的联系人列表
     */
    private ArrayList<HashMap<String, String>> selectedList;

    /**
     * 释放单例
     */
    public static void releaseInstance() {
        // Only the static reference is dropped. An instance already held by callers, or by a query
        // handler still running, keeps its lists, and the handler keeps writing into that old
        // instance because it is a non-static inner class.
        instance = null;
        Logger2.d(TAG, "==========releaseInstance");
    }


    private ContactCache() {

    }

    public static synchronized ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    public final ArrayList<HashMap<String, String>> getSelectedList() {
        return selectedList;
    }

    /**
     * 创建或清空选中列表
     */
    public final void initSelectedList() {
        // Clearing in place rather than allocating means a list reference obtained earlier from
        // getSelectedList is emptied too.
        if (selectedList == null) {
            selectedList = new ArrayList<HashMap<String, String>>();

            Logger2.d(TAG, "initSecCon has new list");
        } else {
            selectedList.clear();
            Logger2.d(TAG, "initSecCon has clear list");
        }
    }

    /**
     * 每次添加时,都清空之前的列表
     */
    public final void buildSelectedList() {
        if (selectedList == null) {
            selectedList = new ArrayList<HashMap<String, String>>();

            Logger2.d(TAG, "addSecCon new list");
        } else {
            selectedList.clear();

            Logger2.d(TAG, "addSecCon clear list");
        }
        // Precondition: a query must have completed, since contacts is only assigned in
        // onQueryComplete. Contacts keep the query's sort-key order, so the selected maps (keys
        // "item_name" and "item_phonenum") come out in that order.
        for (ContactBean contact : contacts) {
            if (contact.getSelected()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("item_name", contact.getName());
                hashMap.put("item_phonenum", contact.getNum());
                selectedList.add(hashMap);
            }
        }

    }

    /**
     * 清空selectedList
     */
    public final void clearSelectedList() {
        // This method does not create the list, so initSelectedList or buildSelectedList must have
        // run first.
        selectedList.clear();
        Logger2.d(TAG, "delSecCon has clear list");
    }

    public final void loadContacts(final Context con, final SnailQueryContactListener l) {
        // Run query arg
        Uri uri = Phone.CONTENT_URI;
        // The order of these columns fixes the indexes read in onQueryComplete: 1 name, 2 number,
        // 3 sort key, 4 contact id, 5 photo id, 6 lookup key. Reordering them silently mislabels
        // fields.
        String[] projection = new String[]{Phone._ID, Phone.DISPLAY_NAME, // 联系人的名字
                Phone.NUMBER, // 联系人的电话号码
                Phone.SORT_KEY_PRIMARY, // 排序用的字符 //
                Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY,};
        // COLLATE LOCALIZED makes the provider sort the sort keys by the device locale.
        String orderBy = Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
        ContactQueryHandler asyncQuery = new ContactQueryHandler(con.getContentResolver(), l);
        // Token 0 and the null cookie come back unchanged in onQueryComplete, which
        // AsyncQueryHandler delivers on the Looper of the thread that built the handler.
        asyncQuery.startQuery(0, null, uri, projection, null, null, orderBy);
    }

    public final ArrayList<ContactBean> getContacts() {
        return this.contacts;
    }

    final class ContactQueryHandler extends AsyncQueryHandler {
        private SnailQueryContactListener l;

        public ContactQueryHandler(ContentResolver cr, SnailQueryContactListener l) {
            super(cr);
            this.l = l;
        }

        @Override
        protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Logger2.d(TAG, "=====onQueryComplete");
            // A fresh list replaces the previous one on each completion, so selection flags set on
            // earlier ContactBean objects do not carry over.
            contacts = new ArrayList<ContactBean>();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int id = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    ContactBean contact = new ContactBean();
                    contact.setName(name);
                    contact.setNum(number);
                    contact.setKey(sortKey);
                    contact.setId(id);
                    contact.setPhoId(photoId);
                    contact.setUpKey(lookUpKey);
                    contact.setFirstLetterSource(ContactCache.toPinyin(name));
                    contact.print();
                    contacts.add(contact);
                }
            }
            // The cursor is closed before the listener is told, so the listener must read results
            // through getContacts, not the cursor.
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);

            // contacts is never null at this point; the result is true only when at least one row
            // was read.
            if (contacts != null && contacts.size() > 0) {
                this.l.result(true);
            } else {
                this.l.result(false);
            }
        }
    }

    /**
     * Joins each converted item, using target for PINYIN items and source for the rest, then
     * lowercases the whole string. For example, a single non-PINYIN item with source "Tom" gives
     * "tom", and a null or empty conversion gives "".
     */
    private static String toPinyin(String source) {
        ArrayList<PinYin> pinyins = PinyinConverter.getInstance().convert(source);

        StringBuilder sb = new StringBuilder();
        if (null != pinyins && pinyins.size() > 0) {
            for (PinYin c : pinyins) {
                // type 为 PINYIN 时取转换后的 target,否则保留原文
                if (PinYin.PINYIN == c.type) {
                    sb.append(c.target);
                } else {
                    sb.append(c.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }
}
