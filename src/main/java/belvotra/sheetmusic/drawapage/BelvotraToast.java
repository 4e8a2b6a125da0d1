package belvotra.sheetmusic.drawapage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class BelvotraToast extends Toast {

	private Context context;
	
	public BelvotraToast(Context context, int duration) {
		super(context);
		this.context = context;
		setDuration(duration);
	}
	
	public void show(CharSequence text) {
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // A fresh view is inflated on each call with a null root, so layout params on the root
		    // of belvotra_toast are ignored.
		    View vi = inflater.inflate(R.layout.belvotra_toast, null);
		    
		    TextView tv = (TextView) vi.findViewById( R.id.toast_msg);
		 
		    setView(vi);
		    tv.setText(text);  
		    setGravity(Gravity.CENTER, 0, 0);
	    super.show();
	}

}
