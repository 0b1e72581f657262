/*
 * SM2 on the sm2p256v1 curve for the CBS open API, on BouncyCastle. Keys are the text of the
 * uploaded .txt files: a private key is 64 hex digits, a public key 130 hex digits (04 X Y), and
 * whitespace around them is dropped. Signatures are SM3withSM2 with the default user id, returned
 * as raw r||s; cipher text is laid out C1C3C2 with an uncompressed C1.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

public class SM2Util {

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
            SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());

    public static byte[] sign(String privateKey, byte[] data) throws CryptoException {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(true, new ParametersWithRandom(toPrivateKey(privateKey), new SecureRandom()));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    /**
     * r||s, each half 32 bytes, becomes a DER SEQUENCE of two INTEGERs.
     */
    public static byte[] encodeDERSignature(byte[] rs) throws IOException {
        int half = rs.length / 2;
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(rs, 0, half));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, half, rs.length));
        return new DERSequence(new ASN1Integer[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
    }

    public static byte[] encrypt(String publicKey, byte[] data) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        ECPublicKeyParameters key = new ECPublicKeyParameters(
                SM2_CURVE.getCurve().decodePoint(Hex.decode(publicKey.trim())), DOMAIN);
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        return engine.processBlock(data, 0, data.length);
    }

    public static byte[] decrypt(String privateKey, byte[] data) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, toPrivateKey(privateKey));
        return engine.processBlock(data, 0, data.length);
    }

    private static ECPrivateKeyParameters toPrivateKey(String privateKey) {
        return new ECPrivateKeyParameters(new BigInteger(privateKey.trim(), 16), DOMAIN);
    }
}
