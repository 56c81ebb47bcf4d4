package CyvaVo;

import General.CastAwaySLOptions;
import General.DirOfArrivalCalc;
import General.ExtMath;

import java.util.Vector;

/**
 * Single DFT processing subcase
 *
 */

public class DFTSubcase implements Cloneable
{
	private static final double AMP_PRECISION = 1.5;
	private static final int MAX_AMP_DB = 96;
	private static final int MAX_AMP_RAW_VALUES = (int)Math.round(MAX_AMP_DB / AMP_PRECISION);

  private static final int INDEX_MPA = 0;
  private static final int INDEX_MAX = 1;

  private double time;
	private double frequency_kHz;
	private double range_km;
	private double gain_dB;
	private int polarization = 0;
	private int antQty;
	private int lengthOfSpectrum;
	private double[][] amplitudes;
	private double[][] phases;

  private double maxAmplitudeRange_km = -1; // saved range of the max amplitude in the ionogram

	private boolean empty = true;

  private transient int[] histo = new int[MAX_AMP_RAW_VALUES];

  /**
   * Creates empty DFTSubcase
   * @param time time stamp (MlJDateTime)
   * @param frequency_kHz frequency in kHz
   * @param range_km range in km
   * @param gain_dB gain, dB
   * @param polarization 0 if ordinary component is processed,
   * 1 if extra-ordinary
   */
  public DFTSubcase(double time, double frequency_kHz,
                    double range_km, double gain_dB, int polarization,
                    double maxAmplitudeRange_km){
    this.time = time;
    this.frequency_kHz = frequency_kHz;
    this.range_km = range_km;
    this.gain_dB = gain_dB;
    this.polarization = polarization;
    this.maxAmplitudeRange_km = maxAmplitudeRange_km;
  }

  /**
   * Creates DFT Subcase without maxAmplitudeRange_km saving
   * See other constructor
   */
	public DFTSubcase(double time, double frequency_kHz,
										 double range_km, double gain_dB, int polarization,
										 int antQty, int lengthOfSpectrum,
										 double[][] amplitudes, double[][] phases)
	{
    this(time, frequency_kHz, range_km, gain_dB, polarization, antQty, lengthOfSpectrum,
         amplitudes, phases, -1);
  }

	/**
	 * Creates DFT Subcase
	 * @param time time stamp (MlJDateTime)
	 * @param frequency_kHz frequency in kHz
	 * @param range_km range in km
	 * @param gain_dB gain, dB
   * @param polarization 0 if ordinary component is processed,
   * 1 if extra-ordinary
   * @param antQty number of antennas
	 * @param lengthOfSpectrum length of spectrulm, Dopplers
	 * @param amplitudes amplitudes array [0..antQty][0..lengthOfSpectrum]
	 * @param phases phases array [0..antQty][0..lengthOfSpectrum]
   * @param maxAmplitudeRange_km range of the ionogram max amplitude
   */
	public DFTSubcase(double time, double frequency_kHz,
										 double range_km, double gain_dB, int polarization,
										 int antQty, int lengthOfSpectrum,
										 double[][] amplitudes, double[][] phases,
                     double maxAmplitudeRange_km)
	{
		setup(time, frequency_kHz, range_km, gain_dB, polarization,
					antQty, lengthOfSpectrum,
					amplitudes, phases, maxAmplitudeRange_km);
	}

	private void setup(double time, double frequency_kHz,
										 double range_km, double gain_dB, int polarization,
										 int antQty, int lengthOfSpectrum,
										 double[][] amplitudes, double[][] phases,
                     double maxAmplitudeRange_km)
	{
    final String ILLEGAL_PARAMETER = "illegal polarization parameter";
		if(frequency_kHz <= 0) throw new IllegalArgumentException("frequency is not positive");
		if(range_km < 0) throw new IllegalArgumentException("range is negative");
    if(polarization != 0 && polarization != 1)
      throw new IllegalArgumentException(ILLEGAL_PARAMETER);
		if(antQty <= 0) throw new IllegalArgumentException("number of antennas is not positive");
		if(lengthOfSpectrum <= 0)
			throw new IllegalArgumentException("length of spectrum is not positive");
		if(lengthOfSpectrum != Math.round(Math.pow(2,Math.round(ExtMath.log(lengthOfSpectrum,2)))))
			throw new IllegalArgumentException("length of spectrum is not power of 2");
		if(amplitudes == null) throw new IllegalArgumentException("amplitudes is null");
		if(phases == null) throw new IllegalArgumentException("phases is null");
		if(amplitudes.length != antQty)
			throw new IllegalArgumentException("amplitudes 1st dimension is not equal to quantity of antennas");
		if(phases.length != antQty)
			throw new IllegalArgumentException("phases 1st dimension is not equal to quantity of antennas");
		for(int i=0; i<antQty; i++){
			if(amplitudes[i] == null || amplitudes[i].length != lengthOfSpectrum)
				throw new IllegalArgumentException("amplitudes 2nd dimension is not equal to length of spectrum");
			if(phases[i] == null || phases[i].length != lengthOfSpectrum)
				throw new IllegalArgumentException("phases 2nd dimension is not equal to length of spectrum");
		}

		this.time = time;
		this.frequency_kHz = frequency_kHz;
		this.range_km = range_km;
		this.gain_dB = gain_dB;
		this.polarization = polarization;
		this.antQty = antQty;
		this.lengthOfSpectrum = lengthOfSpectrum;
		this.amplitudes = amplitudes;
		this.phases = phases;

    this.maxAmplitudeRange_km = maxAmplitudeRange_km;
    empty = false;
	}

	public Object clone(){
		DFTSubcase cloned = null;
		try{
			cloned = (DFTSubcase)super.clone(); // primitives copying
			// here go objects cloning
			if(antQty > 0 && lengthOfSpectrum > 0 && amplitudes != null){
				// copy amplitudes
				cloned.amplitudes = new double[antQty][lengthOfSpectrum];
				for(int i=0; i<antQty; i++){
					for(int j=0; j<lengthOfSpectrum; j++){
						cloned.amplitudes[i][j] = amplitudes[i][j];
					}
				}
				// copy phases
				cloned.phases = new double[antQty][lengthOfSpectrum];
				for(int i=0; i<antQty; i++){
					for(int j=0; j<lengthOfSpectrum; j++){
						cloned.phases[i][j] = phases[i][j];
					}
				}
			}
		}
		catch(CloneNotSupportedException e){
			System.out.println(e.toString());
		}
		return cloned;
	}

	public boolean getEmptyFlag(){ return empty; }

	public double getTime(){ return time; }
	public double getFrequency_kHz(){ return frequency_kHz; }
	public double getRange_km(){ return range_km; }
	public double getGain_dB(){ return gain_dB; }
	public int getPolarizationMode(){ return polarization; }
	public boolean isOrdinary(){
    if(polarization == 0) return true;
    else return false;
  }
	public boolean isExtraOrdinary(){
    if(polarization == 1) return true;
    else return false;
  }
	int getQtyOfAntennas(){ return antQty; }
	public int getLengthOfSpectrum(){ return lengthOfSpectrum; }
	public double[][] getAmplitudes(){
		if(amplitudes == null) throw new IllegalArgumentException("Empty subcase!");
		return amplitudes;
	}
	public double[][] getPhases(){
		if(amplitudes == null) throw new IllegalArgumentException("Empty subcase");
		return phases;
	}
	public double[] getAmplitudes(int antIndex){
		if(amplitudes == null) throw new IllegalArgumentException("Empty subcase");
		if(antIndex < 0 || antIndex >= antQty)
			throw new IllegalArgumentException("Bad antenna index, "+antIndex);
		return amplitudes[antIndex];
	}
	public double[] getPhases(int antIndex){
		if(amplitudes == null) throw new IllegalArgumentException("Empty subcase");
		if(antIndex < 0 || antIndex >= antQty)
			throw new IllegalArgumentException("Bad antenna index, "+antIndex);
		return phases[antIndex];
	}
  public double getMaxAmplitudeRange(){ return maxAmplitudeRange_km; }

	/**
	 * Creates SKYSubcase with most probable amplitudes (MPA) estimation
	 * calculated for each of subcases antennas
	 * @return SKYSubcase created SKYSubcases
	 */
	public SKYSubcase createSKY(DirOfArrivalCalc dirCalc, SDOptions options, SKYEntryHeader header){
		SKYSubcase subcase = new SKYSubcase(getTime());
		subcase.zenithMax = dirCalc.getMaxZenith_deg();
		subcase.frequency_MHz = frequency_kHz/1000;
		subcase.range_km = range_km;
		subcase.gain_dB = gain_dB;
		subcase.isOrdinary = (polarization == 0) ? true : false;
		subcase.spectralLineCleaningThreshold = options.getSpectralLineSNR();

		double[][] ampStat = calcMPA();

		subcase.mostProbableAmplitude_dB = 0;
		subcase.maxAmplitudeInSpectrum_dB = 0;
		for(int i=0; i<antQty; i++){
			subcase.mostProbableAmplitude_dB += ampStat[i][INDEX_MPA];
			subcase.maxAmplitudeInSpectrum_dB += ampStat[i][INDEX_MAX];
		}
		subcase.mostProbableAmplitude_dB /= antQty;
		subcase.maxAmplitudeInSpectrum_dB /= antQty;

		subcase.mostProbableAmplitude_dB = AMP_PRECISION * (int)((subcase.mostProbableAmplitude_dB + 0.01) / AMP_PRECISION);
		subcase.maxAmplitudeInSpectrum_dB = AMP_PRECISION * (int)((subcase.maxAmplitudeInSpectrum_dB + 0.01) / AMP_PRECISION);

		int[][] dopRanges = getDopRanges(options, lengthOfSpectrum);
		if(dopRanges == null) return subcase;

		boolean rmsErrThresholdEnabled = options.getRMSErrThresholdEnabled();
		double rmsErrThreshold = options.getRMSErrThreshold_deg();

		dirCalc.setFreq_kHz(frequency_kHz);

    double dopplerResolution_Hz = header.getDopplerResolution();
    double timeBetweenAntennas_s = 1d / header.getPulsesPerSecond();
    double dopplerResolution_deg = 360d * dopplerResolution_Hz * timeBetweenAntennas_s;
    if(header.getComplementaryCodeEnable()){ // complementary code modulation
      dopplerResolution_deg *= 2d;
    }

    double minAntAmp_dB = options.getMinAntAmpDB();
    double maxAntAmpDiff_dB = options.getMaxAntAmpDBDiff();

    // Calculate cleaning thresholds
    double[] thresholds = new double[antQty];
    for(int i=0; i<antQty; i++){
      thresholds[i] = ampStat[i][INDEX_MPA] + subcase.spectralLineCleaningThreshold;
      // Check for zero spectra of the antenna
      if(ampStat[i][INDEX_MAX] < thresholds[i]) return subcase;
    }

    boolean[] tossLines = new boolean[lengthOfSpectrum];
    int numberOfTossedLines = 0;
    double amp, min, max;
    for(int i=0; i<lengthOfSpectrum; i++){
      // Exclude out of threshold spectral lines
      min = 97;
      max = 0;
      for(int j=0; j<antQty; j++){
        amp = amplitudes[j][i];
        if(amp < thresholds[j] || amp <= minAntAmp_dB){
          tossLines[i] = true;
          ++numberOfTossedLines;
          break;
        }
        if(amp < min) min = amp;
        if(amp > max) max = amp;
      }
      // Exclude spectral lines where antenna's amplitudes scatters greater than threshold
      if(!tossLines[i] && (max - min) > maxAntAmpDiff_dB){
        tossLines[i] = true;
        ++numberOfTossedLines;
      }
    }
    // always tosses first and last DFT lines
    if(!tossLines[0]){
      tossLines[0] = true;
      ++numberOfTossedLines;
    }
    if(!tossLines[lengthOfSpectrum-1]){
      tossLines[lengthOfSpectrum-1] = true;
      ++numberOfTossedLines;
    }
    // toss single lines surrounded by tossed ones
    for(int i=1; i<lengthOfSpectrum-1; i++){
      if(!tossLines[i] && tossLines[i-1] && tossLines[i+1]){
        tossLines[i] = true;
        ++numberOfTossedLines;
      }
    }

    // Do nothing if all spectral lines are tossed
    if(numberOfTossedLines == lengthOfSpectrum) return subcase;

    Vector<SKYSource> vSources = new Vector<SKYSource>(50,50);
    double[] ph = new double[antQty];

    for(int k=0; k<dopRanges.length; k++){
      for(int i=dopRanges[k][0]; i <= dopRanges[k][1]; i++){
        if(tossLines[i]) continue;
        amp=0;
        for(int j=0; j<antQty; j++){
          ph[j] = phases[j][i];
          amp += amplitudes[j][i];
        }
        amp /= antQty;
        amp = AMP_PRECISION * (int)((amp+0.01) / AMP_PRECISION);

        double[] res = dirCalc.calc(ph);
        if(res[2] < 0) continue; // negative error => singular matrix
        if(rmsErrThresholdEnabled && res[2] > rmsErrThreshold) continue;

        SKYSource source = new SKYSource(res[0],res[1],ExtMath.dbToLin(amp),
                                         getDopplerLineBySeqNumber(i),res[2]);
        vSources.add(source);
      }
    }

    if(vSources.size() > 0){
      subcase.numberOfSources = vSources.size();
      subcase.sources = new SKYSource[subcase.numberOfSources];
      vSources.copyInto(subcase.sources);
    }

		return subcase;
	}

	/**
	 * Returns Doppler line number (0..lengthOfSpectrum) by sequential number
	 * @param seqDopNumber sequential Doppler line number
	 */
	private int getDopplerLineBySeqNumber(int seqDopNumber){
		int halfOfDopplers = (int)(lengthOfSpectrum/2d);
		if(seqDopNumber >= halfOfDopplers){
			return seqDopNumber - halfOfDopplers + 1;
		}
		else{
			return seqDopNumber - halfOfDopplers;
		}
	}

	/**
	 * Calculates Most probable amplitudes (MPA)
	 * @return Array of 2 values array, [0..<ANT_QTY][INDEX_MPA..INDEX_MAX]
	 */
	private double[][] calcMPA(){
		double[][] result = new double[antQty][2];
		int mpa = 0;

    for(int ant=0; ant<antQty; ant++){
			// histo clearing
      for(int i=0; i<MAX_AMP_RAW_VALUES; i++) histo[i] = 0;
			// filling histogram
			for(int dop=0; dop<lengthOfSpectrum; dop++){
        double amp = amplitudes[ant][dop];
        histo[(int)Math.round(amp / AMP_PRECISION)]++;
        if(amp > result[ant][INDEX_MAX])
          result[ant][INDEX_MAX] = amp;
			}
			// MPA estimation: the most populated pair of adjacent histogram bins
      mpa = 0;
      int maxPairCount = 0;
			for(int i=0; i<MAX_AMP_RAW_VALUES-1; i++){
        int pairCount = histo[i] + histo[i+1];
				if(pairCount >= maxPairCount){
					maxPairCount = pairCount;
					mpa = i;
				}
			}
      // take the greater bin of the pair
      if(histo[mpa+1] > histo[mpa]) mpa++;

			result[ant][INDEX_MPA] = mpa * AMP_PRECISION;
		}
		return result;
	}

  /**
   * Returns integer array [][0..1] with Doppler ranges to be used in SKY record calculation
   * basing on given SDOptions
   * @param options SDOptions Options
   * @param lengthOfSpectrum length of spectrum (number of Doppler lines)
   * @return int[][0..1] array with 2 columns filled with
   * 1st and last Doppler numbers to process or null if Doppler range makes no sense
   */
  private static int[][] getDopRanges(SDOptions options, int lengthOfSpectrum){
    int[][] dopRanges = {{0, lengthOfSpectrum-1}};
    if(options.getCastAwaySomeSLEnable()){ // filter enabled
      CastAwaySLOptions op = options.getCastAwaySL();
      int rangeValue = op.getRange(); // user entered range filter value for condition if(keep ON)
      if(op.getKeepEnable()){ // keep
        if(!op.getHighEnable()){ // low
          if(rangeValue <= 0) dopRanges = null;
          else{
            if(rangeValue < lengthOfSpectrum/2) dopRanges = new int[][] {{lengthOfSpectrum/2 - rangeValue,
                                                                          lengthOfSpectrum/2 - 1 + rangeValue}};
          }
        }
        else{ // high
          if(rangeValue <= 0) dopRanges = null;
          else{
            if(rangeValue < lengthOfSpectrum/2) dopRanges = new int[][] {{0,rangeValue-1},
                                                                          {lengthOfSpectrum-rangeValue, lengthOfSpectrum-1}};
          }
        }
      }
      else{ // cast away
        if(op.getHighEnable()){ // high
          if(rangeValue >= lengthOfSpectrum/2) dopRanges = null;
          else{
            if(rangeValue > 0) dopRanges = new int[][] {{rangeValue, lengthOfSpectrum-1-rangeValue}};
          }
        }
        else{ // low
          if(rangeValue >= lengthOfSpectrum/2) dopRanges = null;
          else{
            if(rangeValue > 0) dopRanges = new int[][] {{0, lengthOfSpectrum/2-1-rangeValue},
                                                        {lengthOfSpectrum/2+rangeValue, lengthOfSpectrum-1}};
          }
        }
      }
    }
    return dopRanges;
  }
}
