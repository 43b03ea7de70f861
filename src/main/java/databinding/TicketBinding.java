/*
 * Inflates the ticket layout with no parent and holds its root ConstraintLayout and the
 * SurfaceView looked up by id. The constructor is private, so inflate is the only way to get one;
 * callers then read getRoot and surfaceView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ch.telritix.customer.R;

/**
 * View binding of layout ticket.
 */
public final class TicketBinding {
    private final ConstraintLayout rootView;
    public final SurfaceView surfaceView;

    private TicketBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.surfaceView = rootView.findViewById(R.id.surfaceView);
    }

    public static TicketBinding inflate(LayoutInflater inflater) {
        return new TicketBinding((ConstraintLayout) inflater.inflate(R.layout.ticket, null, false));
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
