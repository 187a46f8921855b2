/*
 * Opens the detail dialog for a tapped category as a task handed to the grid fragment's executor.
 * The category index is the grid position minus one, which skips the header.
 */
package com.selmelia.tutormobile_android.freesession;

/**
 * Executable runnable for loading Free Session Detail fragment.
 */
class FreeSessionDetailLoader implements Runnable {
    final FreeSessionItemClickHandler owner;
    final int position;

    FreeSessionDetailLoader(FreeSessionItemClickHandler owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void run() {
        // A new fragment is made only when none exists or the previous one is no longer added,
        // which prevents a second dialog.
        if(owner.fragment.detailFragment == null || !owner.fragment.detailFragment.isAdded()) {
            owner.fragment.detailFragment = FreeSessionDetailFragment.newInstance(owner.fragment.categories.get(position - 1));
            owner.fragment.getBaseActivity().addDialogFragment("FreeSessionDetailFragment", owner.fragment.detailFragment);

            try {
                // Holds the task for one second after the dialog is added; an interrupt only cuts
                // the pause short.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
