package app.map;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.datastore.preferences.protobuf.s1_2;

import com.google.android.gms.internal.ads.mm1;
import com.google.android.gms.internal.ads.ra_2;

import app.binder.ParcelHelper;
import app.mapdelegate.MapDelegateProxy;
import app.support.Checks;
import app.view.ViewConfigurationApi26;
import app.view.ViewConfigurationSupport;
import app.wrapper.ObjectWrapper;
import app.wrapper.ObjectWrapperStub;

/**
 * Zooms the map from rotary-encoder scroll events; it is attached in MapFragment.setUpMap only on
 * wearables.
 */
public final class ScrollZoomListener implements View.OnGenericMotionListener
{
	public final MapFragment fragment;

	public ScrollZoomListener(MapFragment fragment)
	{
		this.fragment = fragment;
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	public final boolean onGenericMotion(View view, MotionEvent event)
	{
		MapFragment fragment = this.fragment;
		boolean handled = false;
		// Only rotary scroll events are consumed and return true. Every other generic motion
		// returns false, so the view can still handle it.
		if ((event.getAction() == MotionEvent.ACTION_SCROLL) && event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER))
		{
			final float VSCROLL_FACTOR = 100.0f;
			// The axis value is negated before scaling, so the zoom direction is the opposite sign
			// of the raw scroll.
			float vScroll = -event.getAxisValue(MotionEvent.AXIS_SCROLL);
			ViewConfiguration config = ViewConfiguration.get(fragment.requireContext());
			Context context = fragment.requireContext();
			final float VSCROLL_SIZE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				ViewConfigurationApi26.getScaledVerticalScrollFactor(config) :
				ViewConfigurationSupport.getLegacyScrollFactor(config, context);
			// For example, an axis value of -1 with a scroll size of 64 gives 1 * 64 / 100 = 0.64
			// zoom levels.
			float zoomDelta = vScroll * VSCROLL_SIZE / VSCROLL_FACTOR;
			// The camera update comes from the factory delegate and is then applied on the map delegate
			ObjectWrapper update;
			try
			{
				ra_2 factory = mm1.b;
				// The factory must be set before any rotary scroll arrives, or this check fails on
				// every scroll.
				Checks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
				Parcel data = factory.g1();
				data.writeFloat(zoomDelta);
				Parcel reply = factory.K0(data, 5);
				ObjectWrapper wrapper = ObjectWrapperStub.asInterface(reply.readStrongBinder());
				// The reply is recycled before the null check, so it is released even when the
				// throw below happens.
				reply.recycle();
				if (wrapper == null)
				{
					throw new NullPointerException("null reference");
				}
				update = wrapper;
			}
			catch (RemoteException e)
			{
				// onGenericMotion declares no checked exceptions, so the RemoteException is
				// wrapped.
				throw new s1_2(e);
			}
			try
			{
				ra_2 delegate = (MapDelegateProxy) fragment.mapHost.delegate;
				Parcel data = delegate.g1();
				ParcelHelper.writeBinder(data, update);
				delegate.w3(data, 4);
			}
			catch (RemoteException e)
			{
				throw new s1_2(e);
			}
			handled = true;
		}
		return handled;
	}
}
