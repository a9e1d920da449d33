/*
 * Hosts the local and remote share tabs as child fragments in one container, with two buttons to
 * switch between them. showFragment keeps at most one tab in the container: it does nothing when
 * the requested tab is already held, otherwise it removes the other tab and adds a new instance in
 * one transaction, then swaps the button styles. The localFragment and remoteFragment fields
 * mirror what the container holds, so every transaction must update them in step.
 */
package pub.dat.android.ui.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pub.dat.android.R;
import pub.dat.android.databinding.FragmentShareBinding;
import pub.dat.android.sys.Env;

public class ShareFragment extends Fragment {

    public FragmentShareBinding binding;
    public Button localButton, remoteButton;

    public ShareLocalFragment localFragment;
    public ShareRemoteFragment remoteFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    public final void setButtonInactive(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.gradual_color_disabled));
        button.setTextColor(getResources().getColor(R.color.gray));
    }

    public final void setButtonActive(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.gradual_color_bg));
        button.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Example: remote shown and local clicked, so the remote tab is removed, a new
     * ShareLocalFragment is added and the remote button is greyed. Clicking local again returns at
     * once, so no duplicate is stacked.
     */
    public final void showFragment(boolean local) {
        if (local) {

            if (localFragment != null) {
                return;
            }
            fragmentManager = getChildFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();


            localFragment = new ShareLocalFragment();
            if (this.remoteFragment != null) {
                fragmentTransaction.remove(remoteFragment);
                remoteFragment = null;
            }
            fragmentTransaction.add(R.id.frameShare_container, localFragment);
            fragmentTransaction.commit();

            setButtonInactive(remoteButton);
            setButtonActive(localButton);
        } else {
            if (remoteFragment != null) {
                return;
            }

            fragmentManager = getChildFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            remoteFragment = new ShareRemoteFragment();
            if (this.localFragment != null) {
                fragmentTransaction.remove(localFragment);
                localFragment = null;
            }
            fragmentTransaction.add(R.id.frameShare_container, remoteFragment);
            fragmentTransaction.commit();

            setButtonInactive(localButton);
            setButtonActive(remoteButton);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentShareBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        localButton = root.findViewById(R.id.btnShareLocal);
        remoteButton = root.findViewById(R.id.btnShareRemote);

        // The tabs are child fragments, so a recreated view gets back the one its manager kept (or
        // restored) rather than a second one on top of it; a new instance starts with neither.
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.frameShare_container);
        localFragment = shown instanceof ShareLocalFragment ? (ShareLocalFragment) shown : null;
        remoteFragment = shown instanceof ShareRemoteFragment ? (ShareRemoteFragment) shown : null;

        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareFragment.switchTab(ShareFragment.this, true);
            }
        });

        remoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareFragment.switchTab(ShareFragment.this, false);
            }
        });
        // Opens on the local tab. If the restore above found the local tab this returns early and
        // adds nothing; if it found the remote tab, that tab is replaced by a new local one.
        showFragment(true);

        Env.DefaultFlagValue = "1";
        return root;
    }

    /**
     * Static entry used by both button listeners; it only forwards to showFragment.
     */
    public static void switchTab(ShareFragment fragment, boolean local) {
        fragment.showFragment(local);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the binding does not outlive the view; the button and tab fields keep their
        // references.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
