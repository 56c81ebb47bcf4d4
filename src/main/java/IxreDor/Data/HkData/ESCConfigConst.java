package IxreDor.Data.HkData;

/**
 * Constants of the electronics configuration (ESC) of a sounder.
 */
public class ESCConfigConst {

	/**
	 * A receiver card of a given version. The per-version tables list, for each known version
	 * code, the gain of the card's non-programmable part in dB.
	 */
	public static class Card {

		private int version;
		private int[] versionCodes;
		private int[] nonProgrammablePartGain_dB;

		public Card(int version, int[] versionCodes, int[] nonProgrammablePartGain_dB) {
			this.version = version;
			this.versionCodes = versionCodes;
			this.nonProgrammablePartGain_dB = nonProgrammablePartGain_dB;
		}

		public int getVersion() {
			return version;
		}

		public int getNonProgrammablePartGain_dB(int cardVersion) {
			for (int i = 0; i < versionCodes.length; i++) {
				if (versionCodes[i] == cardVersion) return nonProgrammablePartGain_dB[i];
			}
			throw new IllegalArgumentException("Unknown receiver card version " + cardVersion);
		}
	}
}
