/*
 * Click listener whose action is chosen by an integer type, which is fixed at construction
 * together with a target object.
 */
package unnamed;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int handlerType;
    public final Object target;

    public ClickHandler(Object obj, int i) {
        this.handlerType = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.handlerType;
        Object obj = this.target;
        // Type 0 casts the target to ConversationListAdapter and finishes its activity; every
        // other type ignores the click.
        switch (i) {
            case 0:
                ((ConversationListAdapter) obj).getActivity().finish();
                return;
            default:
                return;
        }
    }
}
