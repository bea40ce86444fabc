/*
 * Opens a PDF file and exposes the current page's bitmap, its position and whether previous and
 * next are possible, all as LiveData. Every renderer call runs on one single-thread executor, so
 * opening, page moves and closing happen in the order queued and never overlap. Results reach
 * observers through postValue, and index is read and written only on that thread.
 */
package com.dradetor.mobile.utils.pdfrendererbasic;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Opens the PDF at a path and renders one page at a time off the main thread. */
public class PdfRendererBasicViewModel extends AndroidViewModel {

    /** The shown page, 0-based, and the number of pages. */
    public static class PageInfo {
        public final int index;
        public final int count;

        PageInfo(int index, int count) {
            this.index = index;
            this.count = count;
        }
    }

    /**
     * The one thread is the only place renderer and index are touched, so they need no locking.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<PageInfo> pageInfo = new MutableLiveData<>();
    private final MutableLiveData<Bitmap> pageBitmap = new MutableLiveData<>();
    /**
     * Both buttons start disabled until the first page has been shown.
     */
    private final MutableLiveData<Boolean> previousEnabled = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> nextEnabled = new MutableLiveData<>(false);
    private PdfRenderer renderer;
    private int index;

    public PdfRendererBasicViewModel(Application application, final String filePath) {
        super(application);
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // If opening throws, the error is printed and renderer stays null, so every
                    // later move does nothing.
                    renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY));
                    showPage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public LiveData<PageInfo> getPageInfo() {
        return pageInfo;
    }

    public LiveData<Bitmap> getPageBitmap() {
        return pageBitmap;
    }

    public LiveData<Boolean> getPreviousEnabled() {
        return previousEnabled;
    }

    public LiveData<Boolean> getNextEnabled() {
        return nextEnabled;
    }

    public void showPrevious() {
        move(-1);
    }

    public void showNext() {
        move(1);
    }

    private void move(final int step) {
        executor.execute(new Runnable() {
            public void run() {
                // Queued behind the open task, so renderer is set here unless opening failed.
                if (renderer != null) showPage(index + step);
            }
        });
    }

    private void showPage(int newIndex) {
        int count = renderer.getPageCount();
        // Out-of-range requests are ignored, so next on the last page or previous on the first
        // changes nothing; index moves only after this check.
        if (newIndex < 0 || newIndex >= count) return;
        index = newIndex;
        PdfRenderer.Page page = renderer.openPage(index);
        // Renders at twice the page's size in points, e.g. a 612×792 page gives a 1224×1584
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // Cleared to white first, so areas the page leaves transparent show as white.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // Each page is closed before the next one is opened.
        page.close();
        pageBitmap.postValue(bitmap);
        pageInfo.postValue(new PageInfo(index, count));
        previousEnabled.postValue(index > 0);
        // e.g. with 3 pages, index 2 disables next, since 3 < 3 is false.
        nextEnabled.postValue(index + 1 < count);
    }

    @Override
    protected void onCleared() {
        // Closing is queued behind any pending render rather than run here, so it cannot close the
        // renderer while a page is being drawn; shutdown() still lets queued tasks finish.
        executor.execute(new Runnable() {
            public void run() {
                if (renderer != null) renderer.close();
            }
        });
        executor.shutdown();
    }
}
