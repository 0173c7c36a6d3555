package unnamed;

/**
 * Runnable that hides the progress indicators of the handler's activity
 */
final class ProgressHider implements Runnable {

    private PlacesResponseHandler owner;

    ProgressHider(PlacesResponseHandler owner) { this.owner = owner; }

    @Override
    public void run(){
        if(owner.progressActivity != null){
            owner.progressActivity.setProgressBarIndeterminateVisibility(false);
            owner.progressActivity.setProgressBarVisibility(false);
        }
    }

}
