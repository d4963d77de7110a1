/*
 * Validates server certificate chains against a key store. When the default check fails and the
 * dmsConnectionUseHttps setting is true, it adds the chain's certificates that do not verify to
 * that key store and writes the store back to its file. A JDK X509TrustManager built from the key
 * store does the actual checks, and it is rebuilt after every import so later checks see the new
 * entries. Server checks and imports run under Locks.TRUST_LOCK, so the key store, the delegate
 * and the file are changed by one thread at a time. Each imported certificate is described to the
 * connector's message sink before it is stored.
 */
package de.obnefen.combox.connector.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.common.Locks;

public class CertificateTrustManager implements X509TrustManager {
	protected static final Logger LOG = LoggerFactory.getLogger(CertificateTrustManager.class);
	
	/**
	 * Delegate from the default TrustManagerFactory. loadTrustManager replaces it whenever
	 * trustStore changes; it stays null if the factory yields no X509TrustManager.
	 */
	private X509TrustManager trustManager;
	private ConnectorContext connector;
	/**
	 * The same KeyStore instance the delegate is built from; imports are added here in memory and
	 * then persisted to trustStorePath.
	 */
	private KeyStore trustStore;
	private String trustStorePath;
	private String trustStorePassword;

	CertificateTrustManager(ConnectorContext connector, KeyStore trustStore, 
			String trustStorePath, String trustStorePassword) 
					throws KeyStoreException, NoSuchAlgorithmException {
		this.connector = connector;
		this.trustStorePath = trustStorePath;
		this.trustStorePassword = trustStorePassword;
		this.trustStore = trustStore;
		// Must run before any check, since every check method calls the delegate.
		loadTrustManager(trustStore);
	}

	/**
	 * Checks the given certificates. If the certificates aren't in the given
	 * key store and https is allowed, they are imported into the key store
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		synchronized (Locks.TRUST_LOCK) {
			try {
				trustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				// If the setting is false, the original failure is passed on and nothing is
				// imported.
				if (!(boolean) connector.getValue(Setting.dmsConnectionUseHttps)) {
					LOG.error("https not allowed");
					throw e;
				}
				LOG.error("Not all server certificates are found in trust store. Trying to add them. Exception was: {}", e.getMessage());
				// Does not rethrow: unless importing or storing fails, the method returns normally
				// and the chain is accepted with its certificates now in the store.
				checkAndImportChain(chain, authType);
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Client chains are only delegated; nothing is imported for them, and this call does not
		// take TRUST_LOCK.
		trustManager.checkClientTrusted(chain, authType);
	}

	/**
	 * Initialises the factory with the given store and keeps the first X509TrustManager it
	 * returns; if there is none, the previous delegate remains.
	 */
	private void loadTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		TrustManager tms[] = tmf.getTrustManagers();
		for (int i = 0; i < tms.length; i++) {
			if (tms[i] instanceof X509TrustManager) {
				trustManager = (X509TrustManager) tms[i];
				return;
			}
		}
	}

	/**
	 * Walks the chain from its last element toward the server certificate, checking each tail
	 * chain[i..end]. When a tail fails, chain[i] is imported and the delegate rebuilt, so the
	 * next, longer tail is checked against the enlarged store. For a chain of server, intermediate
	 * and root with nothing trusted, the tails [root], [intermediate, root] and the full chain
	 * fail in turn, and all three certificates are imported. Afterwards the store is written to
	 * trustStorePath only if that file exists; otherwise the imports stay in memory.
	 */
	private void checkAndImportChain(X509Certificate[] chain, String authType) throws CertificateException {
		X509Certificate element = null;
		for (int i = chain.length - 1; i > -1; i--) {
			try {
				element = chain[i];
				trustManager.checkServerTrusted(Arrays.copyOfRange(chain, i, chain.length), authType);
			} catch (CertificateException | RuntimeException cex) {
				importCertificate(element);
			} catch (Throwable th) {
				LOG.error(th.getMessage());

				if (th.getCause() != null && th.getCause() instanceof InvalidAlgorithmParameterException) {
					importCertificate(element);
				} else {
					throw th;
				}
			}
		}

		try {
			File propFile = new File(trustStorePath);
			if (!propFile.exists()) {
				LOG.debug("Properties file '{}' not found, using default values", propFile.getAbsolutePath());
				return;
			}

			// Overwrites the whole file with the current store contents, protected by
			// trustStorePassword.
			FileOutputStream output = new FileOutputStream(propFile);
			trustStore.store(output, trustStorePassword.toCharArray());
			output.close();

			LOG.debug("TrustStore saved to: '{}", propFile.getAbsolutePath());
		} catch (KeyStoreException | NoSuchAlgorithmException | IOException e) {
			throw new CertificateException("Couldn't store certificate chain", e);
		}
	}

	/**
	 * Logs the certificate, picks an alias, stores the certificate as a trusted entry and rebuilds
	 * the delegate. An expired certificate only produces a warning and is still imported.
	 * setCertificateEntry replaces an existing trusted entry with the same alias.
	 */
	private void importCertificate(X509Certificate cert) throws CertificateException {
		try {
			String alias = "";
			logCertificate(cert);
			if (System.currentTimeMillis() > cert.getNotAfter().getTime()) {
				LOG.warn("Received certificate '{}' has expired at {}", cert.getSubjectDN().toString(), 
						new SimpleDateFormat("yyyy/MM/dd").format(cert.getNotAfter()));
			}
			// for CA certificates create alias from crl url, otherwise from cn
			switch (cert.getBasicConstraints()) {
				// getBasicConstraints returns -1 for a certificate that is not a CA, so such
				// certificates are named by their common name.
				case -1:
					alias = getCommonName(cert);
					break;
				default:
					alias = getAliasFromCrlUrl(cert);
					// Only a null result falls back to the common name; a certificate without CRL
					// URLs gives null.
					if (alias == null) {
						alias = getCommonName(cert);
					}
					break;
			}
			trustStore.setCertificateEntry(alias, cert);
			loadTrustManager(trustStore);
			LOG.info("Certificate stored with alias: '{}'", alias);
		} catch (KeyStoreException | NoSuchAlgorithmException | IOException ex) {
			throw new CertificateException("Couldn't store certificate '" + cert.getSubjectDN() + "'", ex);
		}
	}

	/**
	 * Takes the text after the first "CN=" in the subject name, up to the next comma, so "CN=host,
	 * O=Org" gives "host". Returns "customer" when the subject is missing, blank or has no CN.
	 */
	private String getCommonName(X509Certificate cert) {
		String cn = null;
		if (cert.getSubjectDN() != null) {
			String subject = cert.getSubjectDN().getName();
			if (StringUtils.isNotBlank(subject)) {
				int idx = subject.indexOf("CN=");
				if (idx > -1) {
					cn = subject.substring(idx + "CN=".length());
					idx = cn.indexOf(',');
					if (idx > -1) {
						cn = cn.substring(0, idx);
					}
				}
			}
		}
		return cn != null ? cn: "customer";
	}

	/**
	 * Uses the last path segment of the first CRL URL, without its extension: a URL ending in
	 * /ca/RootCA.crl gives "RootCA". A URL with no slash is returned unchanged, and null is
	 * returned when there are no URLs.
	 */
	private String getAliasFromCrlUrl(X509Certificate cert) throws IOException {
		List<String> crlUrls = getCrlUrls(cert);
		String crlUrl = null;
		if (crlUrls != null && crlUrls.size() > 0) {
			crlUrl = crlUrls.get(0);
			if (StringUtils.isNotBlank(crlUrl)) {
				int idx = crlUrl.lastIndexOf('/');
				if (idx > -1) {
					crlUrl = crlUrl.substring(idx + 1);
					idx = crlUrl.lastIndexOf('.');
					if (idx > -1) {
						crlUrl = crlUrl.substring(0, idx);
					}
				}
			}
		}
		return crlUrl;
	}

	/**
	 * Decodes the CRL distribution points extension in two steps, because getExtensionValue
	 * returns a DER octet string whose contents are the encoded CRLDistPoint. Only URI names
	 * inside full-name distribution points are collected; points without a name, relative names
	 * and other general-name types are skipped. A certificate without the extension yields an
	 * empty list.
	 */
	private List<String> getCrlUrls(X509Certificate cert) throws IOException {
		byte[] extVal = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (extVal == null) {
			return new ArrayList<>();
		}

		DEROctetString derOct;
		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(extVal));
		try {
			derOct = (DEROctetString) aIn.readObject();
		} finally {
			aIn.close();
		}

		byte[] octets = derOct.getOctets();
		ASN1InputStream xIn = new ASN1InputStream(new ByteArrayInputStream(octets));

		CRLDistPoint localCrlDistPoint;
		try {
			localCrlDistPoint = CRLDistPoint.getInstance(xIn.readObject());
		} finally {
			xIn.close();
		}

		List<String> crlUrls = new ArrayList<>();
		for (DistributionPoint distPoint : localCrlDistPoint.getDistributionPoints()) {
			DistributionPointName distPointName = distPoint.getDistributionPoint();
			if (distPointName == null) {
				continue;
			}
			if (distPointName.getType() == DistributionPointName.FULL_NAME) {
				GeneralName[] genNames = GeneralNames.getInstance(distPointName.getName()).getNames();
				for (int j = 0; j < genNames.length; j++) {
					if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						String url = DERIA5String.getInstance(genNames[j].getName()).getString();
						crlUrls.add(url);
					}
				}
			}
		}
		return crlUrls;
	}
	
	private void logCertificate(X509Certificate cert) {
		StringBuffer sb = describeCertificate(cert);
		connector.getEnvironment().getMessageSink().append(sb.toString());
	}

	/**
	 * Builds one line per certificate field, with the labels padded to a common width so the
	 * values line up.
	 */
	private StringBuffer describeCertificate(X509Certificate cert) {
		StringBuffer sb = new StringBuffer();
		String delimiter = System.getProperty("line.separator");
		sb.append("                    Type: ").append(cert.getType()).append(delimiter);
		sb.append("                 Version: ").append(cert.getVersion()).append(delimiter);
		sb.append("            SerialNumber: ").append(cert.getSerialNumber()).append(delimiter);
		sb.append("                IssuerDN: ").append(cert.getIssuerDN().toString()).append(delimiter);
		sb.append("               SubjectDN: ").append(cert.getSubjectDN().toString()).append(delimiter);
		sb.append("              Start Date: ").append(cert.getNotBefore()).append(delimiter);
		sb.append("              Final Date: ").append(cert.getNotAfter()).append(delimiter);
		sb.append("     Signature Algorithm: ").append(cert.getSigAlgName()).append(delimiter);
		sb.append("       Basic Constraints: ").append(cert.getBasicConstraints()).append(delimiter);
		sb.append("   CriticalExtensionOIDs: ").append(cert.getCriticalExtensionOIDs()).append(delimiter);
		sb.append("NonCriticalExtensionOIDs: ").append(cert.getNonCriticalExtensionOIDs()).append(delimiter);
		
		return addSeparatorLine(sb, delimiter);
	}
	
	/**
	 * Frames the text with a dash line as long as its longest line. The dashes are appended to sb,
	 * then sb is appended after the dash line, so the result has a dash line both above and below
	 * the description.
	 */
	private StringBuffer addSeparatorLine(StringBuffer sb, String delimiter) {
		String[] lines = sb.toString().split(delimiter);
		int maxLenth = 0;
		for (String line : lines) {
			if (line.length() > maxLenth) {
				maxLenth = line.length();
			}
		}
		StringBuffer underLine = new StringBuffer();
		for (int i = 0; i < maxLenth; ++i) {
			underLine.append('-');
		}
		underLine.append(delimiter);
		sb.append(underLine.toString());
		underLine.append(sb);

		return underLine;
	}
}
