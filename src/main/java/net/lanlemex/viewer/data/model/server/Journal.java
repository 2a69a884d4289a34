/*
 * Turns one catalogue entry into an issue object. Every field is fixed except the purchase flag
 * and the download status, which the app changes while it runs. The stores array becomes Store
 * objects in the server's order.
 */
package net.lanlemex.viewer.data.model.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A journal issue of the server's catalogue. The download status is the app's own: -2 and -1 not
 * downloaded, 1 queued, 2 downloading, 3 unpacking, 4 and 5 downloaded.
 */
public class Journal {

    private final long id;
    private final String caption;
    private final String description;
    private final long archiveSize;
    private final boolean metered;
    private boolean purchased;
    private final String price;
    private final List<Store> stores = new ArrayList<>();
    private final boolean fakeJournal;
    /**
     * Starts at -1, not downloaded; the catalogue loader sets 5 when the issue's folder already
     * exists on disk.
     */
    private short downloadStatus = -1;

    public Journal(JSONObject json) throws JSONException {
        // The id is the only required key. getLong throws JSONException when it is missing or not
        // a number, and the catalogue loader then fails as a whole.
        id = json.getLong("id");
        caption = json.optString("caption");
        // Caption and price default to an empty string, but a missing description stays null.
        description = json.optString("description", null);
        archiveSize = json.optLong("archiveSize");
        metered = json.optBoolean("metered");
        purchased = json.optBoolean("purchased");
        price = json.optString("price");
        fakeJournal = json.optBoolean("fakeJournal");
        JSONArray array = json.optJSONArray("stores");
        // A missing stores key leaves the list empty; an element that is not an object makes
        // getJSONObject throw.
        for (int i = 0; array != null && i < array.length(); i++) {
            stores.add(new Store(array.getJSONObject(i)));
        }
    }

    public long getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    /** In bytes. */
    public long getArchiveSize() {
        return archiveSize;
    }

    public boolean isMetered() {
        return metered;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getPrice() {
        return price;
    }

    public List<Store> getStores() {
        return stores;
    }

    public boolean isFakeJournal() {
        return fakeJournal;
    }

    public short getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(short downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
