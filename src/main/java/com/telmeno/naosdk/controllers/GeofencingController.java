/*
 * Registers circular geofences with Google Play services and records in preferences what was
 * registered. Definitions come from NaoContext calls on the app's external ".nao" directory,
 * either with a zeroed location or, when an overload preference is set, with a fix from
 * FusedLocationRequester. They fall into three provider groups: geofences_provider and
 * metacircle_provider share the geofences list, split by the "sites_metacircle" id, while
 * pdb_provider uses the single pdbGeofence. Each registration first removes the ids saved under
 * the provider name, then adds the new set and saves its ids once Play services accepts it;
 * outcomes reach the optional listener.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.GeofenceTransitionReceiver;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class GeofencingController extends IGPSGeofencingManager
{
    private Context context;
    /**
     * Holds both regular geofences and the "sites_metacircle" entry; buildRequest picks one group
     * or the other, while persistRegisteredIds saves the ids of all of them.
     */
    private ArrayList<Geofence> geofences;
    /**
     * Only one PDB geofence is kept; setPdbGeofence replaces it each time.
     */
    private Geofence pdbGeofence;

    private GeofencingClient geofencingClient;
    /**
     * May be null; every status goes through notifyStatus, which skips the call in that case.
     */
    NAOWakeUpRegistrationListener listener;
    private final String logTag = "c";

    public GeofencingController(Context context)
    {
        this.context = context.getApplicationContext();
        geofences = new ArrayList<>();
        pdbGeofence = null;
        geofencingClient = LocationServices.getGeofencingClient(this.context);

        // The receiver is registered at runtime for the same action string that
        // createTransitionIntent broadcasts; the two strings must stay identical or transitions
        // are never received. Not exported: only this app's own broadcast reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.registerReceiver(new GeofenceTransitionReceiver(), new IntentFilter("android.intent.action.event_new_geofence_transition"), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Rebuilds the GPS geofence list from the .nao directory with a zeroed location and returns
     * the timeout of the first entry whose name matches id ignoring case, so "store" matches
     * "Store". Returns -1 when the directory is unavailable, nothing matches, or the lookup
     * throws.
     */
    public int getGeofenceTimeout(String id){
        if(context.getExternalFilesDir(".nao") != null)
        {
            try
            {
                LocationFix mobile_loc = new LocationFix(0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, false);
                List<GeofenceOS> gps_list = NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").getAbsolutePath(), PrefHelper.getSecure(context,"[naosdk]logs_app_key", null), mobile_loc);

                for(GeofenceOS gf : gps_list){
                    if(gf.getName().equalsIgnoreCase(id)){
                        return gf.getLocationTimeout();
                    }
                }
            }
            catch (Exception e)
            {
                Log.alwaysWarn(logTag, e.toString());
            }
        }
        return -1;
    }


    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for every provider.
     * FLAG_MUTABLE lets Play services add the geofencing event extras to the delivered intent; the
     * package keeps the broadcast within this app.
     */
    private PendingIntent createTransitionIntent()
    {
        Intent transitionIntent = new Intent("android.intent.action.event_new_geofence_transition");
        transitionIntent.setPackage(this.context.getPackageName());
        return PendingIntent.getBroadcast(
                this.context, 0, transitionIntent, PendingIntent.FLAG_MUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the request for one provider group. For geofences_provider every entry except
     * "sites_metacircle" is added, with an enter initial trigger so a device already inside gets
     * an enter event at registration. metacircle_provider adds only "sites_metacircle" and sets no
     * initial trigger, and pdb_provider adds the single pdbGeofence. Any other name adds nothing.
     */
    private GeofencingRequest buildRequest(String provider)
    {
        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();

        if (provider.equals("geofences_provider")){
            requestBuilder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
            for (Geofence geofence : this.geofences) {
                if(!geofence.getRequestId().equals("sites_metacircle")){
                    requestBuilder.addGeofence(geofence);
                }
            }
        } else if (provider.equals("metacircle_provider")){
            for (Geofence geofence : this.geofences) {
                if(geofence.getRequestId().equals("sites_metacircle")){
                    requestBuilder.addGeofence(geofence);
                }
            }
        } else if (provider.equals("pdb_provider")) {
            requestBuilder.addGeofence(pdbGeofence);
        }
        return requestBuilder.build();
    }

    private void notifyStatus(TNAOWAKEUP_REGISTER_STATUS status, String message) {
        if (listener != null){
            listener.onStatusChanged(status, message);
        }
    }

    /**
     * Loads PDB geofences only when the pdbs_size_overload preference for this key is true;
     * otherwise nothing is loaded or reported. The list needs the device position, so it is read
     * and registered inside the location callback.
     */
    private void loadPdbGeofences(String app_key){
        Log.restricted(logTag, "getAndMonitorGeofencePdbListFromKey");
        List<GeofenceOS> geofenceList = new ArrayList<>();

        // Keys of two characters or fewer are ignored without any status.
        if (app_key != null && app_key.length() > 2) {

            try {
                if( this.context.getExternalFilesDir(".nao") != null && PrefHelper.get(this.context,"pdbs_size_overload", app_key, false)){
                    FusedLocationRequester fusedLocationRequester = new FusedLocationRequester(context);
                    fusedLocationRequester.requestLocation(new IOSLocationRequestListener() {
                        @Override
                        public void onLocationResponse(final LocationFix loc, String responseKey) {
                            // Runs later on the main looper, outside the try/catch below, so it
                            // reports its own errors.
                            try {
                                // geofenceList is captured by the callback and starts empty, so it
                                // holds only this response's entries.
                                geofenceList.addAll(NaoContext.getPdbsMetaCircle(context.getExternalFilesDir(".nao").getAbsolutePath(), app_key, loc));
                                registerGeofences(geofenceList, "pdb_provider");
                            } catch (UnsatisfiedLinkError | Exception ex) {
                                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ex.toString());
                                Log.alwaysWarn(logTag, ex.toString());
                            }

                        }

                    });
                }
            } catch (UnsatisfiedLinkError ex) {
                // Errors thrown while starting the location request, including a missing native
                // library, are reported here; errors inside the callback are handled there.
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ex.toString());
                Log.alwaysWarn(logTag, "UnsatisfiedLinkError getGeofenceGPS");

            } catch (Exception ex) {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ex.toString());
                Log.alwaysWarn(logTag, ex.toString());
            }
        }
    }


    private void addCircularGeofence(String id, double latitude, double longitude, float radius)
    {
        // The metacircle's centre and radius are saved as "lat,lon,radius", e.g. "48.8,2.3,500.0",
        // and it fires only on exit. Every other geofence fires on both enter and exit. None
        // expire, so they stay until removed.
        String GEOFENCE_PREF_KEY = "android_geofence_metacircle";
        if (Objects.equals(id, "sites_metacircle")){
            PrefHelper.put(context, GEOFENCE_PREF_KEY, latitude + "," + longitude + "," + radius);
            geofences.add(new Geofence.Builder()
                    .setRequestId(id)
                    .setCircularRegion(latitude, longitude, radius)
                    .setTransitionTypes(
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build()
            );
        }else {
            geofences.add(new Geofence.Builder()
                    .setRequestId(id)
                    .setCircularRegion(latitude, longitude, radius)
                    .setTransitionTypes(
                            Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_ENTER)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build()
            );
        }
    }

    /**
     * Appends to the geofences list rather than replacing it; resetGeofences clears the list first
     * for geofences_provider.
     */
    private void addGeofences(List<GeofenceOS> list, String provider)
    {
        if(provider.equals("pdb_provider")){
            // only the last PDB entry is monitored
            GeofenceOS gpdb = list.get(list.size() - 1);
            // registerGeofences passes only non-empty lists on, and a null list never reaches
            // here, so the last index is valid.
            setPdbGeofence(gpdb.getName(), gpdb.getLat(), gpdb.getLon(), gpdb.getRadius());
        }else {
            for(GeofenceOS gf : list) {
                addCircularGeofence(gf.getName(), gf.getLat(), gf.getLon(), gf.getRadius());
            }
        }
    }

    /**
     * Loads GPS geofences for the key and registers them. Without the geofences_number_overload
     * preference the list is read at once with a zeroed location; with it, the list is read around
     * a fresh fix inside the location callback.
     */
    private void loadGpsGeofences(String app_key)
    {
        Log.restricted(logTag, "getAndMonitorGeofencesListFromKey");
        List<GeofenceOS> geofenceList = new ArrayList<>();

        if(app_key != null && app_key.length() > 2)
        {
            try
            {
                if( this.context.getExternalFilesDir(".nao") != null)
                {
                    if(!PrefHelper.get(this.context,"geofences_number_overload", app_key, false))
                    {
                        LocationFix mobile_loc = new LocationFix(0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, false);
                        geofenceList.addAll(NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").getAbsolutePath(), app_key, mobile_loc));
                        registerGeofences(geofenceList, "geofences_provider");

                    }
                    else
                    {
                        // too many geofences: select them around the current location
                        FusedLocationRequester fusedLocationRequester = new FusedLocationRequester(context);
                        fusedLocationRequester.requestLocation(new IOSLocationRequestListener() {
                            @Override
                            public void onLocationResponse(final LocationFix loc, String responseKey) {
                                // Runs later on the main looper, outside the try/catch below.
                                try {
                                    geofenceList.addAll(NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").getAbsolutePath(), app_key, loc));
                                    registerGeofences(geofenceList, "geofences_provider");
                                } catch (UnsatisfiedLinkError | Exception ex) {
                                    notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ex.toString());
                                    Log.alwaysWarn(logTag, ex.toString());
                                }
                            }
                        });
                    }
                }
                else
                {
                    // A missing external .nao directory is reported as an error, since no
                    // definitions can be read.
                    notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS geofences to add found, app.json might be missing");
                    Log.alwaysWarn(logTag, "No GPS geofences to add found, app.json might be missing");
                }
            }
            catch (UnsatisfiedLinkError ex)
            {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ex.toString());
                Log.alwaysWarn(logTag, "UnsatisfiedLinkError getGeofenceGPS");
            }
            catch (Exception ex)
            {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ex.toString());
                Log.alwaysWarn(logTag, ex.toString());
            }
        }
    }

    /**
     * Replaces pdbGeofence and saves its centre and radius in the same "lat,lon,radius" form; exit
     * is the only transition it reports.
     */
    private void setPdbGeofence(String id, double latitude, double longitude, float radius)
    {
        String geofencePdbPrefKey = "android_pdb_metacircle";
        PrefHelper.put(context, geofencePdbPrefKey, latitude + "," + longitude + "," + radius);
        this.pdbGeofence = new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setTransitionTypes(
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * An empty list reaches the listener as an error only for geofences_provider; empty PDB or
     * metacircle lists are just logged. A non-empty list goes through resetGeofences, so earlier
     * registrations are removed first.
     */
    private void registerGeofences(List<GeofenceOS> list, String provider){
        if (list.isEmpty())
        {
            if (provider.equals("geofences_provider")) {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
            }
            Log.restricted(logTag, "No GPS Geofences to register ...");
        }
        else
        {
            resetGeofences(list, provider);
        }
    }

    /**
     * The preference keyed by the provider name holds the comma-joined ids of the last accepted
     * registration. When it is empty, the new set is added and registered at once; otherwise those
     * ids are removed first and the new set is registered only after removal succeeds. A null
     * list, as from clearGpsGeofences, only removes.
     */
    private void resetGeofences(List<GeofenceOS> geofences, final String provider)
    {
        // Empty string is the preference default, so an absent entry reads as nothing registered.
        final String geofences_registered = "";
        final List<String> registeredIds;

        Log.restricted(logTag, "resetRegisteredGeofences >> " + provider + (geofences != null ? "-> size: " + geofences.size() : ""));

        if (PrefHelper.get(context, provider , geofences_registered).isEmpty())
        {
            if(geofences != null) {
                // A set from an earlier registration that failed is replaced, not added to.
                if (provider.equals("geofences_provider")) {
                    this.geofences.clear();
                }
                addGeofences(geofences, provider);
                registerProvider(provider);
            }
            return;
        }
        else
        {
            // For example, a stored "a,b,sites_metacircle" becomes the three ids a, b and
            // sites_metacircle.
            registeredIds = Arrays.asList(PrefHelper.get(context, provider , geofences_registered).split(","));
        }

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                context.unregisterReceiver(new GeofenceTransitionReceiver());
        } catch (Exception e) {
            Log.restricted(logTag, e.getMessage());
        }

        // Removal is asynchronous; if it fails, the stored ids are kept and the new set is not
        // registered.
        geofencingClient.removeGeofences(registeredIds)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Cleared at once, so a later call treats nothing as registered even if
                        // the new registration below fails; persistRegisteredIds writes it again
                        // on success.
                        PrefHelper.put(context, provider, "");
                        String geofences_removed = "Geofences removed for: " + provider;
                        // The saved geofences_provider ids include the metacircle, because
                        // persistRegisteredIds saves every entry of the shared list, so its
                        // removal is noted in the message.
                        if (registeredIds.contains("sites_metacircle"))
                            geofences_removed += ", metacircle_provider";
                        if (provider.equals("geofences_provider")) {
                            // Emptied before addGeofences, so the list holds only the new set.
                            GeofencingController.this.geofences.clear();
                            // UNREGISTERED is reported only for a pure clear; a replacement
                            // reports its outcome from registerProvider.
                            if(geofences == null || geofences.isEmpty())
                                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTERED, geofences_removed);
                        }
                        if(geofences != null) {
                            addGeofences(geofences, provider);
                            registerProvider(provider);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure reaches the listener only for a pure clear of
                        // geofences_provider; other failures are only logged.
                        if (provider.equals("geofences_provider")) {
                            if (geofences == null || geofences.isEmpty()) {
                                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, "Removing geofencesGPS failed !");
                            }
                        }
                        Log.alwaysError(logTag, "Removing geofencesGPS failed !");
                    }
                });
    }

    /**
     * Checks permission and the manifest, then adds the group's geofences with the shared
     * transition PendingIntent. On Q and later a missing background-location permission is
     * reported but registration continues; below Q a missing fine-location permission stops it.
     */
    private void registerProvider(String provider)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (!PermissionHelper.hasPermission(this.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            {
                Log.alwaysWarn(logTag, "Geofencing registration needs ACCESS_BACKGROUND_LOCATION permission ");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_BACKGROUND_LOCATION permission ");
            }
        }
        else
        {
            if (!PermissionHelper.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                Log.alwaysWarn(logTag, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
                return;
            }
        }

        // Registration also stops when AndroidGeofencingService is not declared in the manifest.
        if (!isServiceDeclared())
        {
            Log.alwaysWarn(logTag, "AndroidGeofencingService must be declared in the application Manifest.xml");
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "AndroidGeofencingService must be declared in the application Manifest.xml");
            return;
        }

        if (provider.equals("pdb_provider") && pdbGeofence == null) {
            Log.alwaysWarn(logTag, "No PDB Geofences to register ...");
            return;
        }
        if (provider.equals("geofences_provider") && this.geofences.isEmpty()) {
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
            Log.alwaysWarn(logTag, "No GPS Geofences to register ...");
            return;
        }

        // Ids are saved only in the success callback, so preferences mirror what Play services
        // accepted; only geofences_provider reports success or failure to the listener.
        this.geofencingClient.addGeofences(buildRequest(provider), createTransitionIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    public void onSuccess(Void aVoid) {
                        persistRegisteredIds(provider);
                        String msg = provider + " registered!";
                        if (provider.equals("geofences_provider")){
                            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, msg);
                        }
                        Log.writeToLog(logTag, msg);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    public void onFailure(Exception e)
                    {
                        String msg = provider + " registering failed: " + e.getMessage();
                        if (provider.equals("geofences_provider")){
                            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, msg);
                        }
                        Log.alwaysError(logTag, msg);
                    }
                });

        // When geofences_number_overload is set for the saved app key, the metacircle group is
        // added as a separate request right after the main one. Its outcome is only logged, and
        // its ids are not saved under metacircle_provider.
        if(PrefHelper.get(context,"geofences_number_overload", PrefHelper.getSecure(this.context, "[naosdk]logs_app_key",null), false) && provider.equals("geofences_provider"))
        {
            this.geofencingClient.addGeofences(buildRequest("metacircle_provider"), createTransitionIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>()
                    {
                        public void onSuccess(Void aVoid)
                        {
                            String msg = "metacircle_provider" +  " registered!";
                            Log.writeToLog(logTag, msg);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener()
                    {
                        public void onFailure(Exception e)
                        {
                            String msg = "Registering metacircle failed: " + e.getMessage();
                            Log.alwaysError(logTag, msg);
                        }
                    });
        }

    }

    /**
     * Saves the group's ids under the provider name: either the single PDB id, or every id in the
     * geofences list joined with commas, e.g. [a, b] becomes "a,b" once the trailing comma is cut.
     */
    private void persistRegisteredIds(String provider)
    {
        String geofences_registered;

        if(provider.equals("pdb_provider"))
        {
            geofences_registered = this.pdbGeofence.getRequestId();
        }
        else
        {
            StringBuilder registeredIdsBuilder = new StringBuilder();
            for (Geofence g: this.geofences)
            {
                registeredIdsBuilder.append(g.getRequestId()).append(",");
            }
            // For geofences_provider, the emptiness check in registerProvider ensures at least one
            // id, so there is a comma to cut.
            geofences_registered = registeredIdsBuilder.substring(0, registeredIdsBuilder.length() - 1);
        }
        PrefHelper.put(context, provider, geofences_registered);
        Log.restricted(logTag, "registering geofences: " + PrefHelper.get(context, provider , ""));
    }

    /**
     * Removes the GPS geofences recorded in preferences and registers nothing new; on success the
     * listener gets UNREGISTERED.
     */
    public void clearGpsGeofences()
    {
        resetGeofences(null, "geofences_provider");
    }




    public void setListener(final NAOWakeUpRegistrationListener listener) {
        this.listener = listener;
    }

    public boolean isServiceDeclared()
    {
        return ComponentChecker.isComponentDeclared(context,AndroidGeofencingService.class.getName());
    }

    /**
     * Reads the saved ids, so it reflects the last accepted registration, not the in-memory list.
     */
    public boolean hasGpsGeofences()
    {
        return !PrefHelper.get(context, "geofences_provider" , "").isEmpty();
    }

    /**
     * The same length check runs again inside loadPdbGeofences.
     */
    public void watchPdbGeofences(String key)
    {
        if (key != null && key.length() > 2)
        {
            loadPdbGeofences(key);
        }
    }

    public boolean hasPdbGeofences()
    {
        // Like hasGpsGeofences, but for the saved PDB id.
        return !PrefHelper.get(context, "pdb_provider" , "").isEmpty();
    }

    public void watchGpsGeofences(String key)
    {
        if (key != null && key.length() > 2)
        {
            loadGpsGeofences(key);
        }
    }

    /**
     * Entry point for lists supplied from outside; it follows the same empty check, removal and
     * registration path as loaded lists.
     */
    @Override
    public void registerGPSGeofences(ArrayList<GeofenceOS> list,String provider) {
        registerGeofences(list,provider);
    }

}
