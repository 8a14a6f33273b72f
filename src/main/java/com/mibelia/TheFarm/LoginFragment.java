/*
 * Supplies one page of the login carousel: text pages show an image, a title and a body picked by
 * position, and the last page shows the Facebook login button plus buttons for registration,
 * sign-in and the conditions page. A Facebook login flows from the LoginButton through
 * onActivityResult into callbackManager, then onSuccess asks the Graph API for the user's fields
 * and hands the JSON to FacebookAPI.registraFace before logging out of the SDK. The SDK must be
 * initialised and callbackManager created in onCreate before onCreateView registers the button
 * callback.
 */
package com.mibelia.TheFarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Utilities.FacebookAPI;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import java.util.Arrays;

import org.json.JSONObject;

public final class LoginFragment extends Fragment 
{
	/**
	 * Placeholder default, replaced by the value saved under KEY_CONTENT when the fragment is
	 * recreated.
	 */
	private String mContent = "???";
	private CallbackManager callbackManager;

	/**
	 * True for the page that shows the login buttons instead of carousel text.
	 */
	private boolean ultimo;
	
	private boolean datos;
	
	private int position;

	public static LoginFragment newInstance(boolean ultimaPos, int position) 
	{
		LoginFragment fragment = new LoginFragment();
		fragment.ultimo=ultimaPos;
		fragment.position=position;


		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) 
		{
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		// The SDK has to be initialised before CallbackManager and the LoginButton are used.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        
        callbackManager = CallbackManager.Factory.create();

		// Banners first, then the screen view statistic
		String className = LoginFragment.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);

	}

	private static final String KEY_CONTENT = "TestFragment:Content";

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarding the result lets callbackManager deliver the login outcome to the callback
		// registered in onCreateView; without it onSuccess never runs.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View result;
		
		if(ultimo){
			result = inflater.inflate(R.layout.login_botones, null);
			
			LoginButton loginButton = (LoginButton) result.findViewById(R.id.login_button);
	        // Asks for the email read permission so the Graph request below can return it.
	        loginButton.setReadPermissions(Arrays.asList("email"));

	        // Launching through this fragment routes the login result to this fragment's
	        // onActivityResult.
	        loginButton.setFragment(this);
	        // Callback registration
	        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	            @Override
	            public void onSuccess(LoginResult loginResult) {
	            	
	            	AccessToken accessToken = loginResult.getAccessToken();
	            	
	            	GraphRequest request = GraphRequest.newMeRequest(
	            			accessToken,
	            	  new GraphRequest.GraphJSONObjectCallback() {
	            	    @Override
	            	    public void onCompleted(
	            	    		JSONObject object,
	            	        GraphResponse response) {

	            	    	// Profile may be null here; then the JSON goes on without an img
	            	    	// entry.
	            	    	Profile profile = Profile.getCurrentProfile();
	            	    	
	            	    	try {

	            	    		JSONObject json = response.getJSONObject();
	            	    		if (profile != null) { 
							    	// Adds a 300 by 300 profile picture URI under the key img.
							    	json.put("img", profile.getProfilePictureUri(300,300));
							    } 
	            	    		
	            	    		FacebookAPI.registraFace(getActivity(), json);
		            	    	
							} catch (Exception e) {
								// Failures are only printed; the logout below still runs.
								e.printStackTrace();
							}
	            	    	
	            	    	 // Logs out of the SDK after each Graph reply, success or failure, so
	            	    	 // the SDK session is not kept.
	            	    	 LoginManager.getInstance().logOut();

	            	    }
	            	  });
            	  Bundle parameters = new Bundle();
            	  // The Graph me request returns only these fields, which registraFace then
            	  // receives.
            	  parameters.putString("fields", "id,name,email,gender,birthday"); 
            	  request.setParameters(parameters);
            	  // Runs in the background; onCompleted is called later with the reply.
            	  request.executeAsync();
	            }

	            @Override
	            public void onCancel() {
	               
	            }

	            @Override
	            public void onError(FacebookException exception) {
	                
	            }
	        });

			

			LinearLayout bt2= (LinearLayout) result.findViewById(R.id.registrarse);
			bt2.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Opens registration with salir false and finishes the host activity, so back
					// does not return to the carousel.
					startActivity(new Intent(getActivity(), Registro.class).putExtra("salir", false));
					getActivity().finish();
				}
			});

			LinearLayout bt3= (LinearLayout) result.findViewById(R.id.iniciarSesion);
			bt3.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Same pattern for sign-in.
					startActivity(new Intent(getActivity(), IniciarSesion.class).putExtra("salir", false));
					getActivity().finish();
				}
			});
			
			LinearLayout bt4= (LinearLayout) result.findViewById(R.id.invitado);
			// The guest option is hidden on this page.
			bt4.setVisibility(View.GONE);
			

			TextView condiciones = (TextView)result.findViewById(R.id.condiciones);
			condiciones.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// WebView here is this package's class, given the address through the url
					// extra.
					getActivity().startActivity(new Intent(getActivity(), WebView.class)
					.putExtra("url", "http://policy.example/politica/index.html"));
				}
			});

		}
		else{
			result = inflater.inflate(R.layout.login_textos, null);

			TextView tx1 = (TextView) result.findViewById(R.id.tx1);
			TextView tx2 = (TextView) result.findViewById(R.id.tx2);
			RelativeLayout fondo = (RelativeLayout) result.findViewById(R.id.img_fondo);

			ImageMibelia img_normal = (ImageMibelia) result.findViewById(R.id.img_normal);


			// Positions 0 and 1 pick the first two images and strings; any other position, such as
			// 2, falls to the third.
			if(position==0){
				img_normal.setImageResource(R.drawable.login_img_1);

				tx1.setText(getResources().getString(R.string.carrusel_titulo_0));
				tx2.setText(getResources().getString(R.string.carrusel_0));
			}else if(position==1){
				img_normal.setImageResource(R.drawable.login_img_2);

				tx1.setText(getResources().getString(R.string.carrusel_titulo_1));
				tx2.setText(getResources().getString(R.string.carrusel_1));
			}else{
				img_normal.setImageResource(R.drawable.login_img_3);

				tx1.setText(getResources().getString(R.string.carrusel_titulo_2));
				tx2.setText(getResources().getString(R.string.carrusel_2));
			}
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore it after recreation.
		outState.putString(KEY_CONTENT, mContent);
	}
}
