/*
 * Builds a gift-pack configuration from a JSON object: four integer settings, plus a list of image
 * links and a list of package items that are stored as JSON text inside string fields. fromJson
 * parses that text into the nested ImageLink and PackageItem types through their chained with*
 * setters and fills the two lists with the private add methods. Callers can then read the popup
 * type, the lists and the image count, and append more items through addImageLinks and
 * addPackages.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftPackInfo {

    private int status;
    private int popupInterval;
    private int popupType;
    private int insertCommon;

    /**
     * Starts empty rather than null, but the add methods still recreate the list if a setter
     * stored null.
     */
    private ArrayList<ImageLink> imageLinks = new ArrayList<ImageLink>();
    private ArrayList<PackageItem> packages = new ArrayList<PackageItem>();

    /**
     * Missing integer keys become 0 through optInt, and a missing string key yields an empty
     * string, which skips that list. Malformed array text, or an array element that is not an
     * object, throws JSONException.
     */
    public static GiftPackInfo fromJson(JSONObject json) throws JSONException {

        GiftPackInfo info = new GiftPackInfo();
        info.setStatus(json.optInt("cStatus"));
        info.setPopupType(json.optInt("cPopupType"));
        info.setInsertCommon(json.optInt("cInsertCommon"));
        info.setPopupInterval(json.optInt("iPopupInterval"));

        // The images are a JSON array encoded as a string, so the array is parsed a second time
        // from this text rather than read with getJSONArray.
        String imgsJsonStr = json.optString("sImagesLinks");
        if (!TextUtils.isEmpty(imgsJsonStr)) {
            JSONArray imgs = new JSONArray(imgsJsonStr);
            for (int i = 0; i < imgs.length(); i++) {
                JSONObject item = imgs.getJSONObject(i);

                ImageLink imageLink = new ImageLink()
                    .withImage(item.optString("img"))
                    .withUrl(item.optString("url"))
                    .withIsLocal(item.optInt("isLocal", 0));
                info.addImageLink(imageLink);
            }
        }

        String appPkgJsonStr = json.optString("sPackages");
        if (!TextUtils.isEmpty(appPkgJsonStr)) {
            JSONArray pkgs = new JSONArray(appPkgJsonStr);
            for (int i = 0; i < pkgs.length(); i++) {
                JSONObject pkg = pkgs.getJSONObject(i);

                PackageItem pkgItem = new PackageItem()
                    .withArticleId(pkg.optInt("iArticleId"))
                    .withLogo(pkg.optString("cLogo"))
                    .withArticleName(pkg.optString("sArticleName"))
                    .withGameName(json.optString("sAppName"));
                info.addPackage(pkgItem);
            }
        }
        return info;
    }

    private int getInsertCommon() {
        return insertCommon;
    }

    private void setInsertCommon(int insertCommon) {
        this.insertCommon = insertCommon;
    }

    public final int getPopupType() {
        return popupType;
    }

    public final void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    private int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private int getPopupInterval() {
        return popupInterval;
    }

    private void setPopupInterval(int popupInterval) {
        this.popupInterval = popupInterval;
    }

    /**
     * Returns the stored list itself, so changes made by the caller also change this object's
     * contents.
     */
    public final ArrayList<ImageLink> getImageLinks() {
        return imageLinks;
    }

    /**
     * Reports 0 when a setter has stored a null list, instead of throwing.
     */
    public final int getImageCount() {
        return null != imageLinks ? imageLinks.size() : 0;
    }

    private void setImageLinks(ArrayList<ImageLink> imageLinks) {
        this.imageLinks = imageLinks;
    }

    public final ArrayList<PackageItem> getPackages() {
        return packages;
    }

    private void setPackages(ArrayList<PackageItem> packages) {
        this.packages = packages;
    }

    private void addPackage(PackageItem pkg) {
        if (packages == null) {
            packages = new ArrayList<GiftPackInfo.PackageItem>();
        }
        packages.add(pkg);
    }

    /**
     * The argument must not be null, because ArrayList.addAll throws NullPointerException on a
     * null collection.
     */
    public final void addPackages(ArrayList<PackageItem> packages) {
        if (this.packages == null) {
            this.packages = new ArrayList<GiftPackInfo.PackageItem>();
        }
        this.packages.addAll(packages);
    }

    private void addImageLink(ImageLink link) {
        if (imageLinks == null) {
            imageLinks = new ArrayList<GiftPackInfo.ImageLink>();
        }
        imageLinks.add(link);
    }
    public final void addImageLinks(ArrayList<ImageLink> links) {
        if (imageLinks == null) {
            imageLinks = new ArrayList<GiftPackInfo.ImageLink>();
        }
        imageLinks.addAll(links);
    }


    /**
     * Starts with id 0 and empty strings, so getters never return null unless a with* call passed
     * null.
     */
    public static final class PackageItem {
        private int articleId = 0;
        private String gameName = "";
        private String articleName = "";
        private String logo = "";

        public final int getArticleId() {
            return articleId;
        }
        public final PackageItem withArticleId(int id) {
            this.articleId = id;
            return this;
        }

        public final String getGameName() {
            return gameName;
        }
        public final PackageItem withGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public final String getArticleName() {
            return articleName;
        }
        public final PackageItem withArticleName(String articleName) {
            this.articleName = articleName;
            return this;
        }

        public final String getLogo() {
            return logo;
        }
        public final PackageItem withLogo(String logo) {
            this.logo = logo;
            return this;
        }
    }

    /**
     * Each with* method returns this, which lets fromJson build an instance in one chained
     * expression.
     */
    public static final class ImageLink {
        private String image = "";
        private String url = "";
        private int isLocal = 0;

        public final String getImage() {
            return image;
        }
        public final ImageLink withImage(String image) {
            this.image = image;
            return this;
        }
        public final String getUrl() {
            return url;
        }
        public final ImageLink withUrl(String url) {
            this.url = url;
            return this;
        }
        public final int getIsLocal() {
            return isLocal;
        }
        public final ImageLink withIsLocal(int isLocal) {
            this.isLocal = isLocal;
            return this;
        }
    }
}
