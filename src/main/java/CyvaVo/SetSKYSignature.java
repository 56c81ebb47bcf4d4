package CyvaVo;

/**
 * Operator the SKY bytes pass through on their way into the drift database; like
 * SetDFTSignature it hands them on unchanged.
 */
public class SetSKYSignature extends SetDFTSignature {
}
