/*
 * Shows one page at a time of the PDF whose path is stored in the fragment arguments. A private
 * factory hands that path and the Application to PdfRendererBasicViewModel. onViewCreated binds
 * the view model's LiveData (page info, bitmap and the two enable flags) to the views. The
 * previous and next buttons call back into the view model, whose new values return through the
 * same observers.
 */
package com.dradetor.mobile.utils.pdfrendererbasic;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dradetor.mobile.utils.R;

/**
 * Shows one page of the PDF at the path it is given, with previous and next buttons and an "index of count"
 * label.
 */
public class PdfRendererBasicFragment extends Fragment {
    /**
     * Bundle key for the path. The path constructor writes it and onViewCreated reads it back
     * through requireArguments.
     */
    private static final String FILE_PATH = "file path";
    /**
     * Set in onViewCreated. A ViewModelProvider scoped to this fragment hands back the same
     * instance after a configuration change, so the open document and current page are not rebuilt
     * on rotation.
     */
    private PdfRendererBasicViewModel mViewModel;

    /** Used by the fragment manager when it re-creates the fragment; the path comes back from the arguments. */
    public PdfRendererBasicFragment() {
    }

    /**
     * The path goes into the arguments bundle rather than a field so that it is still there when
     * the fragment is re-created through the no-argument constructor.
     */
    public PdfRendererBasicFragment(String filePath){
        Bundle arguments = new Bundle();
        arguments.putString(FILE_PATH, filePath);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View retview = inflater.inflate(R.layout.pdf_renderer_basic_fragment, container, false);
        return retview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView pageImage = view.findViewById(R.id.image);
        Button previousButton = view.findViewById(R.id.previous);
        Button nextButton = (Button) view.findViewById(R.id.next);
        TextView pageNumber = (TextView) view.findViewById(R.id.pageCount);
        // A factory is needed because the view model takes constructor arguments. requireArguments
        // throws if the fragment was built without an arguments bundle.
        PdfRendererBasicViewModelFactory pdfRendererBasicViewModelFactory = new PdfRendererBasicViewModelFactory(
                requireActivity().getApplication(),
                requireArguments().getString(FILE_PATH));
        mViewModel = new ViewModelProvider(this, pdfRendererBasicViewModelFactory).get(PdfRendererBasicViewModel.class);
        // Observing with the view lifecycle owner rather than the fragment stops updates once the
        // view is destroyed. It also keeps a re-created view from gaining a second set of
        // observers.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        mViewModel.getPageInfo().observe(viewLifecycleOwner, pageInfo -> {
            if (pageInfo == null) {
                return;
            }
            // index is zero-based and shown plus one, so index 0 with count 5 fills the format
            // string with 1 and 5.
            pageNumber.setText(getString(
                    R.string.pdf_render_index,
                    pageInfo.index + 1,
                            pageInfo.count));
        });
        mViewModel.getPageBitmap().observe(viewLifecycleOwner, pageImage::setImageBitmap);
        mViewModel.getPreviousEnabled().observe(viewLifecycleOwner, previousButton::setEnabled);
        mViewModel.getNextEnabled().observe(viewLifecycleOwner, nextButton::setEnabled);
        previousButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mViewModel != null)
                    mViewModel.showPrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mViewModel != null)
                    mViewModel.showNext();
            }
        });
    }

    /**
     * Carries the Application and path into the view model's constructor.
     */
    private static class PdfRendererBasicViewModelFactory implements ViewModelProvider.Factory{
        private final Application application;
        private final String filePath;
        public PdfRendererBasicViewModelFactory(Application application, String filePath){
            this.application = application;
            this.filePath = filePath;
        }
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The check means PdfRendererBasicViewModel is a subtype of the requested class, so
            // the unchecked cast to T holds.
            if(modelClass.isAssignableFrom(PdfRendererBasicViewModel.class)){
                return (T) new PdfRendererBasicViewModel(application, filePath);
            }
            return null;
        }
    }
}
