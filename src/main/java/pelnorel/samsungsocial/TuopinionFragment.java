/*
 * Hosts the survey section inside MainActivity. On creation it places a TuOpinionInicialFragment
 * in its own child container and listens for pull-to-refresh. A refresh asks
 * MainActivity.CompruebaEncuesta(true, true) to check the survey again and, separately, stops the
 * spinner after one second.
 */
package pelnorel.samsungsocial;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TuopinionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View view;
    /**
     * The cast in onCreateView throws ClassCastException if the host is not a MainActivity.
     */
    MainActivity fragmentactivity;
    TuOpinionInicialFragment fraginicial;

    public static TuopinionFragment newInstance() {
        return new TuopinionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentactivity = (MainActivity) super.getActivity();


        view = inflater.inflate(R.layout.tuopinion, container, false);

        SwipeRefreshLayout swiperefresco=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresca);
        swiperefresco.setOnRefreshListener(this);

        IniciaFragmentsTuOpinion();

        return view;

    }




    void Reinicia(){

        fragmentactivity.CompruebaEncuesta(true,true);


    }



    void IniciaFragmentsTuOpinion(){
        fraginicial=new TuOpinionInicialFragment();
        // The child fragment manager ties the nested fragment's lifecycle to this fragment; it is
        // added under the tag "fraginicial".
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentTuOpinion,fraginicial,"fraginicial");
        mFragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onRefresh() {

        // The spinner stops after a fixed 1000 ms, not when CompruebaEncuesta finishes.
        Handler handler=new Handler();

        Runnable run=new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout swiperefresco=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresca);
                swiperefresco.setRefreshing(false);
            }
        };
        handler.postDelayed(run,1000);

        Reinicia();


    }
}
