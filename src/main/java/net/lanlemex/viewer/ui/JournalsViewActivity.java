/*
 * Sets up the image loader and the thumbnail sizes, then reads the catalogue on a background
 * thread. It marks issues whose folders already exist as downloaded and passes the list to the
 * main thread, which builds one view with one adapter. Reader actions come in through
 * onTopJournalAction and go to the downloader, billing or sign-in. Download progress comes back
 * through onDownloadProgress. Both paths end at whichever adapter is set, and the journals list
 * holds the Journal objects that those adapters are given.
 */
package net.lanlemex.viewer.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.JournalDownloader;
import net.lanlemex.viewer.service.JournalFileProvider;
import net.lanlemex.viewer.stubs.Billing;
import net.lanlemex.viewer.stubs.SignIn;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewBottomAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewLandscapeAdapter;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ServerUtils;
import net.lanlemex.viewer.znaniesila.R;

/**
 * The start: loads the server's catalogue and shows it, in portrait as a grid, in landscape as a
 * carousel or, when the server asks for it, as a grid; carries out what the reader asks of a
 * journal.
 */
public class JournalsViewActivity extends Activity implements JournalsViewAdapterCallback, JournalDownloader.Listener {

    private List<Journal> journals;
    // Only the adapter shown is set.
    private JournalsViewBottomAdapter bottomAdapter;
    private JournalsViewLandscapeAdapter landscapeAdapter;
    private JournalDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is process-wide, so a later creation of this activity skips setting it
        // up again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // Must run before showJournals builds the adapters, which take their sizes from this
        // singleton.
        JournalThumbnailUtil.init(this);
        downloader = new JournalDownloader(this, this);
        // The network read runs off the main thread; results return through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCatalogue();
            }
        }).start();
    }

    private void loadCatalogue() {
        try (InputStream in = new URL(getString(R.string.server_url) + "journals").openStream()) {
            // The \A delimiter makes next() return the whole stream as a single token.
            final JSONObject catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONArray array = catalogue.getJSONArray("journals");
            final List<Journal> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Journal journal = new Journal(array.getJSONObject(i));
                // Done on the loading thread because it touches the file system; a journal without
                // a folder keeps status -1.
                if (downloader.isDownloaded(journal.getId())) {
                    journal.setDownloadStatus((short) 5);
                }
                list.add(journal);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showJournals(catalogue, list);
                }
            });
        } catch (IOException | JSONException e) {
            // Any network or parse failure, including one malformed journal entry, replaces the
            // whole screen with a message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textView = new TextView(JournalsViewActivity.this);
                    textView.setText(R.string.journals_view_server_unavailable);
                    setContentView(textView);
                }
            });
        }
    }

    private void showJournals(JSONObject catalogue, List<Journal> list) {
        // The flags are updated before they are read a few lines down, so the layout follows this
        // catalogue.
        ServerConfiguration.getInstance().update(catalogue);
        journals = list;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The landscape carousel is used only when the server has not asked for a grid; portrait
        // is always a grid.
        if (landscape && !ServerConfiguration.getInstance().useGridViewForLandscape()) {
            ViewPager viewPager = new ViewPager(this);
            landscapeAdapter = new JournalsViewLandscapeAdapter(this, this);
            viewPager.setAdapter(landscapeAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    landscapeAdapter.onPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    landscapeAdapter.onPageScrolled(position, positionOffset);
                }
            });
            landscapeAdapter.updateItems(journals);
            setContentView(viewPager);
        } else {
            GridView gridView = new GridView(this);
            gridView.setNumColumns(getResources().getInteger(R.integer.fragment_bottom_journal_list_num_columns));
            // In landscape the grid gets the carousel's side-thumbnail size; in portrait it gets
            // null.
            bottomAdapter = new JournalsViewBottomAdapter(this, this, landscape,
                    landscape ? JournalThumbnailUtil.getInstance().calculateSizeForTopAdapterLandscapeForSide() : null);
            gridView.setAdapter(bottomAdapter);
            bottomAdapter.updateItems(journals);
            setContentView(gridView);
        }
    }

    @Override
    public void onTopJournalAction(JournalAction journalAction, Journal journal) {
        switch (journalAction) {
            case DOWNLOAD:
                // A metered journal is downloaded only once it is purchased.
                if (journal.isMetered() && !journal.isPurchased()) {
                    purchase("journal." + journal.getId(), Collections.singletonList(journal));
                } else {
                    downloader.download(journal);
                }
                break;
            case BUY:
                purchase("journal." + journal.getId(), Collections.singletonList(journal));
                break;
            case SUBSCRIBE:
                // Subscribing marks every journal in the list as purchased. The product is the
                // first Android subscription among this journal's stores.
                purchase(ServerUtils.getAndroidSubscription(journal.getStores()), journals);
                break;
            case CANCEL_DOWNLOAD:
                downloader.cancel(journal.getId());
                break;
            case DELETE:
                downloader.delete(journal.getId());
                // The downloader reports nothing for a delete, so the not-downloaded status is
                // posted here.
                onDownloadProgress(journal.getId(), 0, (short) -1);
                break;
            case OPEN:
                open(journal);
                break;
            case OPEN_LOGIN:
                if (!SignIn.signIn(this)) {
                    Toast.makeText(this, R.string.journals_view_not_signed_in, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Buys the product through the billing service; once paid, the given journals count as
     * purchased.
     */
    private void purchase(String productId, List<Journal> purchasedJournals) {
        if (!Billing.purchase(productId)) {
            Toast.makeText(this, R.string.journals_view_purchase_not_completed, Toast.LENGTH_SHORT).show();
            return;
        }
        // These objects come from journals, which the refresh below passes to the adapter again.
        for (Journal journal : purchasedJournals) {
            journal.setPurchased(true);
        }
        // After showJournals exactly one adapter is set, so a null grid adapter means the carousel
        // is shown.
        if (bottomAdapter != null) {
            bottomAdapter.updateItems(journals);
        } else {
            landscapeAdapter.updateItems(journals);
        }
    }

    private void open(Journal journal) {
        // Opens the first .pdf name that listFiles yields and stops; a folder without one opens
        // nothing.
        for (File file : downloader.getFolder(journal.getId()).listFiles()) {
            if (file.getName().endsWith(".pdf")) {
                // The read grant lets the outside viewer open the content URI, which
                // JournalFileProvider serves.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(JournalFileProvider.getUri(journal.getId(), file), "application/pdf")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                return;
            }
        }
    }

    @Override
    public void onDownloadProgress(long id, int progress, short status) {
        // Called on the main thread, by the downloader's handler and directly from download,
        // cancel and delete.
        if (bottomAdapter != null) {
            bottomAdapter.updateItemProgress(id, progress, status);
        } else {
            landscapeAdapter.updateItemProgress(id, progress, status);
        }
    }
}
