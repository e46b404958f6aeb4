// Stand-in for cube-sdk's loadmore package (in.srain.cube.views.loadmore), written for this app's list screens.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more container for the ListView declared inside it in XML.
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {

    private ListView mListView;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AbsListView retrieveAbsListView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                break;
            }
        }
        return mListView;
    }

    @Override
    protected void addFooterView(View view) {
        mListView.addFooterView(view);
    }
}
