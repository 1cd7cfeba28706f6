/*
 * Drives the app's list adapters for local videos, drafts, edit clips, filters and audio folders
 * inside a real RecyclerView on a Robolectric activity. Media files are empty files whose duration
 * the shadow retriever reports, so every time shown in a row traces back to media(). show()
 * attaches an adapter, and settle() runs the main looper so holders exist before row() fetches
 * them by adapter position. After a click that changes data, settle() must run again before rows
 * are read. The shared listener appends each reported position to clicks.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.mediation.adapter.AdPlacement;
import com.base.app.util.FileUtils;
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import quanotix.tianxingjian.com.quanotix.App;
import quanotix.tianxingjian.com.quanotix.R;
import quanotix.tianxingjian.com.quanotix.data.EditVideoItem;
import quanotix.tianxingjian.com.quanotix.manager.AudioLibrary;
import quanotix.tianxingjian.com.quanotix.manager.EditDataSource;
import quanotix.tianxingjian.com.quanotix.manager.LocalVideoStore;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Made fresh in setUp, so each test hosts its lists on its own activity.
     */
    private AppCompatActivity activity;
    private final List<Integer> clicks = new ArrayList<>();
    private final ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            clicks.add(position);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The duration is registered under the absolute path, so only a lookup with that exact path
     * gets it.
     */
    private static File media(String path, long durationMs) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /**
     * Deletes the folder first so files left by earlier tests do not show up in a scan; it is not
     * created here.
     */
    private static File storage(String folder) {
        File dir = new File(FileUtils.getStoragePath(), folder);
        FileUtils.deleteFile(dir);
        return dir;
    }

    /**
     * Runs queued main-thread work while advancing the clock 500 ms, so delayed posts within that
     * span also run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Making the list the content view lets it measure and lay out during settle().
     */
    private RecyclerView show(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layout) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        activity.setContentView(list);
        settle();
        return list;
    }

    /**
     * A position that is not laid out yet gives no holder, and reading itemView then throws
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void localVideosArePickedInOrderBesideTheAdRow() throws IOException {
        File movies = storage("Movies");
        media(movies + "/a.mp4", 3000);
        media(movies + "/b.mp4", 65000);
        media(movies + "/more/c.mp4", 1000);
        LocalVideoStore store = new LocalVideoStore();
        LocalVideoAdapter adapter = new LocalVideoAdapter(activity, store, false, new AdPlacement("videos"));
        final int[] count = {-1};
        adapter.setCheckListener(new ItemCheckListener() {
            @Override
            public void onSelectedCountChanged(int selected) {
                count[0] = selected;
            }
        });
        adapter.setOnItemClickListener(clickListener);
        RecyclerView list = show(adapter, new GridLayoutManager(activity, 4));

        // Three videos, including the one in more/, plus an ad row at 0 give four items; the ad
        // row is type 1 and spans all four columns.
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        // Rows 1 and 2 hold a.mp4 and b.mp4: 3000 ms shows as 00:03 and 65000 ms as 01:05.
        assertEquals("00:03", text(row(list, 1), R.id.tv_time));
        assertEquals("01:05", text(row(list, 2), R.id.tv_time));

        row(list, 1).findViewById(R.id.rl_p).performClick();
        settle();
        row(list, 3).findViewById(R.id.rl_p).performClick();
        settle();
        // Picks are numbered in pick order, and the count listener follows.
        assertEquals("1", text(row(list, 1), R.id.tv_count));
        assertEquals("2", text(row(list, 3), R.id.tv_count));
        assertTrue(row(list, 3).findViewById(R.id.tv_count).isSelected());
        assertEquals(2, count[0]);

        row(list, 1).findViewById(R.id.rl_p).performClick();
        settle();
        // Unpicking the first clears its number and moves row 3 down to 1; row 3 is store index 2
        // because the ad row shifts rows by one.
        assertEquals("", text(row(list, 1), R.id.tv_count));
        assertEquals("1", text(row(list, 3), R.id.tv_count));
        assertEquals(1, count[0]);
        assertEquals(Arrays.asList(store.getVideo(2)), store.getSelectedVideos());

        // A click on the row body, not its picker, reaches the item listener with the store
        // position: row 2 reports 1.
        row(list, 2).performClick();
        assertEquals(Arrays.asList(1), clicks);

        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        settle();
        // Closing the ad row drops it from the list, so a.mp4 moves up to row 0.
        assertEquals(3, adapter.getItemCount());
        assertEquals("00:03", text(row(list, 0), R.id.tv_time));
        // A closed ad stays closed when scrolling stops.
        list.smoothScrollBy(0, 1);
        settle();
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void draftsShowDateAndDurationAndAreEditedOrDeletedFromThePopup() throws Exception {
        File first = media(App.createDraftPath(".mp4"), 2000);
        // The two drafts are expected in creation order, first at row 0 and second at row 1.
        Thread.sleep(5);
        File second = media(App.createDraftPath(".mp4"), 65000);
        // The store starts empty, yet the rows show the two draft files.
        EditDataSource store = new EditDataSource(new ArrayList<EditVideoItem>());
        DraftBoxAdapter adapter = new DraftBoxAdapter(activity, store, null);
        adapter.setOnItemClickListener(clickListener);
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));

        // The date is the file's modification time in the default zone, formatted as yyyy.MM.dd.
        String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(first.lastModified()));
        assertEquals(date, text(row(list, 0), R.id.tv_date));
        assertEquals("00:02", text(row(list, 0), R.id.tv_duration));
        assertEquals("01:05", text(row(list, 1), R.id.tv_duration));

        DraftBoxAdapter.DraftViewHolder holder = (DraftBoxAdapter.DraftViewHolder) list.findViewHolderForAdapterPosition(1);
        holder.moreButton.performClick();
        // Menu item 0 edits, reporting the row's position to the click listener.
        holder.popupMenuListener.onMenuItemClick(new RoboMenuItem(0));
        assertEquals(Arrays.asList(1), clicks);

        // Menu item 1 deletes: only the second draft's file is removed, and one row remains.
        holder.popupMenuListener.onMenuItemClick(new RoboMenuItem(1));
        settle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void editClipsShowTheirKindOrDuration() {
        // Types 1 and 2 show a label, while type 0 shows its third argument with a seconds mark,
        // so 3 shows as 3.0".
        EditDataSource store = new EditDataSource(Arrays.asList(
                new EditVideoItem("/p.jpg", 1, 0), new EditVideoItem("/t", 2, 0), new EditVideoItem("/v.mp4", 0, 3)));
        EditVideoAdapter adapter = new EditVideoAdapter(activity, store);
        adapter.setOnItemClickListener(clickListener);
        RecyclerView list = show(adapter, new GridLayoutManager(activity, 3));

        assertEquals("Picture", text(row(list, 0), R.id.tv_time));
        assertEquals("Transition", text(row(list, 1), R.id.tv_time));
        assertEquals("3.0\"", text(row(list, 2), R.id.tv_time));
        row(list, 2).performClick();
        assertEquals(Arrays.asList(2), clicks);
    }

    @Test
    public void filterRowsShowNamesAndAClickSelects() {
        // Two filters are given but three rows show: a None row comes first, and row 0 starts
        // selected.
        FilterAdapter adapter = new FilterAdapter(activity, new PLBuiltinFilter[]{
                new PLBuiltinFilter("Warm", "filters/none.png"), new PLBuiltinFilter("Cool", "filters/none.png")}, 0);
        adapter.setOnItemClickListener(clickListener);
        RecyclerView list = show(adapter, new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        assertEquals("None", text(row(list, 0), R.id.name));
        assertEquals("Warm", text(row(list, 1), R.id.name));
        assertEquals("Cool", text(row(list, 2), R.id.name));
        assertTrue(row(list, 0).isSelected());
        // A click moves the selection to that row and reports its position, counting the None row.
        row(list, 2).performClick();
        settle();
        assertTrue(row(list, 2).isSelected());
        assertFalse(row(list, 0).isSelected());
        assertEquals(Arrays.asList(2), clicks);
    }

    @Test
    public void audioFoldersShowTheirCountsAndAClickChoosesOne() throws IOException {
        File music = storage("Music");
        media(music + "/rock/one.mp3", 1000);
        media(music + "/jazz/two.mp3", 1000);
        media(music + "/jazz/three.mp3", 1000);
        AudioLibrary library = AudioLibrary.getInstance();
        // The adapter takes no data, so its rows come from this loaded shared library.
        library.load();
        LocalAudioAdapter adapter = new LocalAudioAdapter();
        final int[] chosen = {-1};
        adapter.setListener(new LocalAudioAdapter.AudioSelectListener() {
            @Override
            public void onAudioSelected(int position) {
                chosen[0] = position;
            }
        });
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));

        // The jazz folder is expected first, and each summary counts that folder's songs.
        assertEquals("jazz", text(row(list, 0), R.id.title));
        assertEquals("Songs: 2", text(row(list, 0), R.id.summary));
        assertEquals("rock", text(row(list, 1), R.id.title));
        assertEquals("Songs: 1", text(row(list, 1), R.id.summary));
        // A click reports the row position and makes that folder the library's selection.
        row(list, 1).performClick();
        assertEquals(1, chosen[0]);
        assertEquals("rock", library.getSelectedFolder().getName());
    }
}
