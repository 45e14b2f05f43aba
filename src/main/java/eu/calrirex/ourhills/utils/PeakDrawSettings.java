package eu.calrirex.ourhills.utils;

/**
 * Sem sa ukladaju aktuálne settingy aplikácie
 */
public class PeakDrawSettings {

	/**
	 * Created lazily on first getInstance; settings are held only in memory and default to showing
	 * both values.
	 */
	private static PeakDrawSettings peakDrawSettings;
	/*
	 * Zobrazuje vzdialenosť vrchola v canvas view
	 */
	private boolean showDistance  = true;
	/*
	 * Zobrazuje elevaciu danného peaka v canvas view
	 */
	private boolean showElevation = true;
	/**
	 * Vráti jedinú inštanciu tejto triedy (SINGLETON)
	 */
	public static PeakDrawSettings getInstance(){
		if(peakDrawSettings==null){
			peakDrawSettings = new PeakDrawSettings();
		}
		return peakDrawSettings;
	}

	private PeakDrawSettings() {
		
	}
	
	public boolean isShowDistance() {
		return showDistance;
	}

	public boolean isShowElevation() {
		return showElevation;
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}

	public void setShowElevation(boolean showElevation) {
		this.showElevation = showElevation;
	}
}
