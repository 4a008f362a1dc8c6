package pelnorel.samsungsocial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    Activity fragmentactivity;
    View     view;

    /**
     * Stores the value under "tipohome"; onCreateView does not read it.
     */
    public static BaseFragment newInstance(int tipohome) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putInt("tipohome", tipohome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentactivity = super.getActivity();
        // Inflates the intereses layout.
        view = inflater.inflate(R.layout.intereses, container, false);
        return view;
    }

}
