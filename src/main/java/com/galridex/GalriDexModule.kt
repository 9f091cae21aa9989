/*
 * Bridges the device's NFC reader to React Native so a JavaScript app can read an ICAO-style
 * electronic travel or identity document chip. The app first supplies the document number, birth
 * date and expiry date through setMrzData. Host lifecycle callbacks or registerEIDListener then
 * switch reader mode on, and each discovered tag runs onTagDiscovered. That method authenticates
 * with PACE or BAC, reads the data groups and the security object, runs chip and passive
 * authentication, and emits progress, result or Error events. Read results live in module fields
 * that each read overwrites, and doChipAuth must run before doPassiveAuth because passive
 * authentication depends on chip authentication's outcome and bytes.
 */
package com.galridex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.galridex.eidconnection.DocumentData
import com.galridex.icao.DutieDG11File
import com.galridex.icao.DutieDG12File
import com.galridex.icao.DutieDG13File
import com.galridex.icao.DutieDG16File
import com.galridex.model.AdditionalDetails
import com.galridex.model.AdditionalDocumentDetails
import com.galridex.model.BasicDetails
import com.galridex.model.ImagesInfo
import com.galridex.model.PersonalDetails
import com.galridex.util.ImageUtil
import com.galridex.util.ReactNativeExtensions
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.InputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Security
import java.security.Signature
import java.security.cert.CertPathValidator
import java.security.cert.CertificateFactory
import java.security.cert.PKIXParameters
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import java.util.Arrays
import kotlin.reflect.full.memberProperties
import net.sf.scuba.smartcards.CardService
import org.apache.commons.io.IOUtils
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.ASN1Set
import org.bouncycastle.asn1.x509.Certificate
import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.CardSecurityFile
import org.jmrtd.lds.ChipAuthenticationInfo
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo
import org.jmrtd.lds.PACEInfo
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.SecurityInfo
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.iso19794.FaceImageInfo
import org.spongycastle.jce.provider.BouncyCastleProvider

/**
 * One instance is both the JS-callable module and the NFC reader callback, so the same object
 * receives tags once enableReaderMode is given `this`, and the init block registers it for host
 * lifecycle events.
 */
class GalriDexModule internal constructor(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), LifecycleEventListener, NfcAdapter.ReaderCallback {
    private val context: Context
    /**
     * Holds the BAC and PACE key inputs and must be set by setMrzData before a tag arrives;
     * otherwise reading it in onTagDiscovered throws and the outer catch reports an Error event.
     */
    private lateinit var documentData: DocumentData
    private lateinit var promise: Promise
    private var nfcAdapter: NfcAdapter? = null
    private var activity: Activity? = null
    private lateinit var dg1File: DG1File
    private lateinit var dg2File: DG2File
    /**
     * DG7, DG11 and DG12 stay null when the card lacks them or reading them throws, and every
     * later use goes through a safe call.
     */
    private var dg7File: DG7File? = null
    private var dg11File: DutieDG11File? = null
    private var dg12File: DutieDG12File? = null
    private lateinit var dg13File: DutieDG13File
    private lateinit var dg14File: DG14File
    private lateinit var dg16File: DutieDG16File
    private lateinit var sodFile: SODFile
    /**
     * Raw DG14 bytes are kept so passive authentication can hash exactly what the chip returned.
     * They are only assigned once doChipAuth reads DG14, and they are only read when
     * chipAuthSucceeded is true.
     */
    private lateinit var dg14Encoded: ByteArray
    /**
     * Both flags are reset at the start of their own method, are sent in the result map, and stay
     * false whenever any step of their method throws.
     */
    private var chipAuthSucceeded = false
    private var passiveAuthSuccess = false
    /**
     * Image outputs of the current read; they are cleared before decoding so a card without images
     * never reports a previous card's pictures.
     */
    private var imageBase64: String? = null
    private var faceImageFilePath: String? = null
    private var signatureImageBase64: String? = null

    private var fingerImageBase64: String? = null


    /**
     * JavaScript finds this module under this name in NativeModules.
     */
    override fun getName(): String {
        return "GalriDex"
    }

    /**
     * No constants are exposed, so JavaScript receives an empty object.
     */
    override fun getConstants(): Map<String, Any?> {
        val constants: MutableMap<String, Any?> = HashMap()
        return constants
    }

    /**
     * Reader mode follows the host activity: it is switched on when the activity comes to the
     * foreground and off when it is paused.
     */
    override fun onHostResume() {
        enableDisableForegroundDispatch(true)
    }

    override fun onHostPause() {
       enableDisableForegroundDispatch(false)
    }

    override fun onHostDestroy() {
    }

    /**
     * Runs for every tag seen while reader mode is on. It sends tag-discovered first, even for a
     * null tag. Any exception after that, such as a failed authentication or an unreadable DG1,
     * DG2 or SOD, becomes a single Error event instead of a result.
     */
    override fun onTagDiscovered(tag: Tag?) {
        sendEvent("tag-discovered", WritableNativeMap())
        if (null != tag) {
            try {
                emitReadingProgress(1, "Connecting to the card")
                val tagTechList = tag.techList.toList()
                // Travel documents exchange ISO 7816 APDUs over IsoDep. Other tags return here
                // without a result or Error event, so JS only sees tag-discovered and progress
                // step 1.
                if (!tagTechList.contains("android.nfc.tech.IsoDep")) {
                    return
                }
                val documentNumber = documentData.documentNumber
                val dateOfBirth = documentData.dateOfBirth
                val expiryDate = documentData.expiryDate
                // The same key serves both PACE and BAC, since both derive their session keys from
                // these three MRZ fields.
                val bacKey = BACKey(documentNumber, dateOfBirth, expiryDate)
                val isoDep = IsoDep.get(tag)
                // The timeout is in milliseconds; 15 s leaves room for slow chip operations such
                // as PACE key agreement and large DG2 transfers.
                isoDep.timeout = 15000
                isoDep.connect()
                val cardService = CardService.getInstance(isoDep)
                cardService.open()
                val passportService = PassportService(cardService, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, 224, true, false)
                passportService.open()
                var paceSucceeded = false
                emitReadingProgress(2, "Authenticating")
                try {
                    // EF.CardSecurity lists the PACE options the chip supports. A chip without it
                    // throws here, the warning is logged, and paceSucceeded stays false so BAC is
                    // tried below.
                    val cardSecurityFile = CardSecurityFile(passportService.getInputStream(PassportService.EF_CARD_SECURITY))
                    val securityInfoCollection: Collection<SecurityInfo> = cardSecurityFile.securityInfos
                    for (securityInfo in securityInfoCollection) {
                        if (securityInfo is PACEInfo) {
                            val algorithm: String = securityInfo.objectIdentifier
                            val parameterId: Int = securityInfo.parameterId.toInt()
                            // PACE runs once for every PACEInfo listed. If a later attempt throws
                            // after an earlier success, the catch exits the loop with
                            // paceSucceeded still true.
                            passportService.doPACE(bacKey, algorithm, PACEInfo.toParameterSpec(parameterId), null)
                            paceSucceeded = true
                        }
                    }
                } catch (e: Exception) {
                    Log.w(javaClass.simpleName, e)
                }
                // Selects the document application; the flag tells the service whether PACE has
                // already set up secure messaging.
                passportService.sendSelectApplet(paceSucceeded)
                if (!paceSucceeded) {
                    try {
                        // If the first byte of EF.COM can be read without secure messaging, BAC is
                        // skipped. Any failure there triggers BAC, and a BAC failure propagates to
                        // the outer catch.
                        passportService.getInputStream(PassportService.EF_COM).read()
                    } catch (e: Exception) {
                        passportService.doBAC(bacKey)
                    }
                }

                //set data groups of the card
                emitReadingProgress(3, "Reading personal information")
                val `in` = passportService.getInputStream(PassportService.EF_DG1)

                // DG1 holds the MRZ and DG2 the face biometrics. Neither read is wrapped, so a
                // failure ends the whole read with an Error event.
                dg1File = DG1File(`in`)
                emitReadingProgress(4, "Reading document information")
                val `in2` = passportService.getInputStream(PassportService.EF_DG2)

                dg2File = DG2File(`in2`)

                // DG7, DG11 and DG12 are optional: a card without one is still read
                dg7File = try { DG7File(passportService.getInputStream(PassportService.EF_DG7)) } catch (e: Exception) { null }

                dg11File = try { DutieDG11File(passportService.getInputStream(PassportService.EF_DG11)) } catch (e: Exception) { null }

                dg12File = try { DutieDG12File(passportService.getInputStream(PassportService.EF_DG12)) } catch (e: Exception) { null }

                emitReadingProgress(5, "Getting additional information")

                val `in15` = passportService.getInputStream(PassportService.EF_SOD)

                // The SOD carries the signed data group hashes and the document signer certificate
                // that doPassiveAuth checks.
                sodFile = SODFile(`in15`)

                emitReadingProgress(6, "Checking card authenticity")
                // Order matters: doPassiveAuth reads chipAuthSucceeded and dg14Encoded set by
                // doChipAuth, and both rely on dg1File, dg2File and sodFile assigned above.
                doChipAuth(passportService)
                doPassiveAuth()

                emitReadingProgress(7, "Reading face images")
                val mrzInfo = dg1File.getMRZInfo()
                val faceInfos = dg2File.faceInfos
                val allFaceImageInfos: MutableList<FaceImageInfo?> = ArrayList()
                val images = dg7File?.images ?: emptyList()
                // Collects every face image from every DG2 face info, but only the first one is
                // decoded below.
                for (faceInfo in faceInfos) {
                    allFaceImageInfos.addAll(faceInfo.faceImageInfos)
                }

                emitReadingProgress(8, "Decoding images")
                imageBase64 = null
                faceImageFilePath = null
                signatureImageBase64 = null
                if (allFaceImageInfos.isNotEmpty()) {
                    val faceImageInfo = allFaceImageInfos.first()
                    // readFully blocks until exactly imageLength bytes arrive or throws
                    // EOFException. The buffer is then used twice, for Base64 and for the saved
                    // file, because the chip stream cannot be read again.
                    val imageLength = faceImageInfo!!.imageLength
                    val dataInputStream = DataInputStream(faceImageInfo.imageInputStream)
                    val buffer = ByteArray(imageLength)
                    dataInputStream.readFully(buffer, 0, imageLength)
                    val inputStream = ByteArrayInputStream(buffer, 0, imageLength)

                    // Encodes the raw image bytes as stored on the chip, without conversion;
                    // Base64.DEFAULT inserts line breaks into the output.
                    imageBase64 = Base64.encodeToString(buffer, Base64.DEFAULT)

                    // The path returned by ImageUtil is sent to JS as the faceImage entry of the
                    // images map.
                    faceImageFilePath = ImageUtil.saveBitmapAsJPEG(context, faceImageInfo, inputStream)
                }

                if (images.isNotEmpty()) {
                    // Only the first DG7 image is sent, as Base64 only, with no file written; when
                    // DG7 is absent, images is empty and signatureImageBase64 stays null.
                    val signImageInfo = images.first()
                    val imageLength = signImageInfo!!.imageLength
                    val dataInputStream = DataInputStream((signImageInfo).imageInputStream)
                    val buffer = ByteArray(imageLength)
                    dataInputStream.readFully(buffer, 0, imageLength)

                    signatureImageBase64 = Base64.encodeToString(buffer, Base64.DEFAULT)
                }

                emitReadingProgress(9, "Successfully decoded face images")


                // Both mrzInfo and faceImageInfo use !!, so a null throws NullPointerException,
                // which the outer catch reports as an Error event.
                val documentTypeAsString: String = mrzInfo!!.getDocumentType().toString()
                val issuer = mrzInfo.getIssuingState()
                // The MRZ pads with '<'. For example, "X<<Y<<" becomes "X  Y  " and then "X  Y"
                // after trim, which keeps the inner double space.
                val surname = mrzInfo.getPrimaryIdentifier().replace("<", " ").trim()
                val names = mrzInfo.getSecondaryIdentifier().replace("<", " ").trim()
                val nationality = mrzInfo.getNationality()
                val passportNumber = mrzInfo.getDocumentNumber()
                val gender = mrzInfo.getGender()?.toString()
                val dateOfExpiry = mrzInfo.getDateOfExpiry()
                val mrzDateOfBirth = mrzInfo.getDateOfBirth()
                val optionalData1 = mrzInfo.getOptionalData1()
                val optionalData2 = mrzInfo.getOptionalData2()
                // Every DG11 value is null when DG11 is absent. List and date values go through
                // toString so they fit string map entries.
                val fullName = dg11File?.nameOfHolder
                val otherNames = dg11File?.otherNames?.toString()
                val personalNumber = dg11File?.personalNumber
                val placeOfBirth = dg11File?.placeOfBirth?.toString()
                val fullDateOfBirth = dg11File?.fullDateOfBirth?.toString()
                val permanentAddress = dg11File?.permanentAddress?.toString()
                val telephone = dg11File?.telephone
                val profession = dg11File?.profession
                val title = dg11File?.title
                val personalSummary = dg11File?.personalSummary
                // These fields have no source on this path and are always sent as null.
                val proofOfCitizenship: String? = null
                val custodyInfo: String? = null
                val otherValidTDNumbers: String? = null

                // Only issuingAuthority and dateOfIssue come from DG12 when it is present; the
                // other document details are always null.
                val issuingAuthority = dg12File?.issuingAuthority
                val dateOfIssue = dg12File?.dateOfIssue?.toString()
                val namesOfOtherPersons: String? = null
                val endorsementsAndObservations: String? = null
                val taxOrExitRequirements: String? = null
                val dateAndTimeOfPersonalization: String? = null

                val basicDetails = BasicDetails(
                    documentType = documentTypeAsString,
                    documentNumber = passportNumber,
                    surname = surname,
                    name = names,
                    optionalDataOne = optionalData1,
                    optionalDataTwo = optionalData2,
                    gender = gender,
                    dateOfExpiry = dateOfExpiry,
                    dateOfBirth = mrzDateOfBirth,
                    issuingState = issuer,
                    nationality = nationality,
                    DOBCheckDigit = null,
                    DOECheckDigit = null,
                    ODFCheckDigit = null,
                    compositeCheckDigit = null
                    )

                val additionalDetails = AdditionalDetails(
                    nameOfHolder = fullName,
                    otherNames = otherNames,
                    personalNumber = personalNumber,
                    placeOfBirth = placeOfBirth,
                    fullDateOfBirth = fullDateOfBirth,
                    permanentAddress = permanentAddress,
                    telephoneNumber = telephone,
                    profession = profession,
                    title = title,
                    personalSummary = personalSummary,
                    proofOfCitizenship = proofOfCitizenship,
                    custodyInformation = custodyInfo,
                    otherValidTDNumbers = otherValidTDNumbers
                )

                val additionalDocumentDetails = AdditionalDocumentDetails(
                    issuingAuthority = issuingAuthority,
                    dateOfIssue = dateOfIssue,
                    namesOfOtherPersons = namesOfOtherPersons,
                    endorsementsAndObservations = endorsementsAndObservations,
                    taxOrExitRequirements = taxOrExitRequirements,
                    dateAndTimeOfPersonalization = dateAndTimeOfPersonalization,
                    personalizationSystemSerialNumber = null
               )
                val detailsImages = ImagesInfo(
                    faceImage = faceImageFilePath,
                    faceImageBase64 = imageBase64,
                    imageOfRearBase64 = null,
                    imageOfRear = null,
                    imageOfFront = null,
                    imageOfFrontBase64 = null,
                    signatureImageBase64 = signatureImageBase64
                )

                val personalDetails = PersonalDetails(
                    basicDetails,
                    null,
                    null)

                //SEND TO RN
                val basicDetailsRnMap = WritableNativeMap()
                // Reflection turns each property into a string entry keyed by the property name,
                // and a null value is stored as a JS null through putString.
                BasicDetails::class.memberProperties.forEach { member ->
                    basicDetailsRnMap.putString(member.name, member.get(basicDetails)?.toString())
                }
                val additionalDetailsRnMap = WritableNativeMap()
                AdditionalDetails::class.memberProperties.forEach { member ->
                    val propertyValue = member.get(additionalDetails)
                    // Only Int, String and null values are accepted. Any other property type
                    // throws, which the outer catch turns into an Error event, and no result is
                    // sent.
                    when (propertyValue) {
                        is Int -> additionalDetailsRnMap.putInt(member.name, propertyValue)
                        is String -> additionalDetailsRnMap.putString(member.name, propertyValue)
                        null -> additionalDetailsRnMap.putNull(member.name)
                        else -> throw IllegalArgumentException("Unsupported value type ${propertyValue.javaClass.name}")
                    }
                }
                val additionalDocumentDetailRnMap = WritableNativeMap()
                AdditionalDocumentDetails::class.memberProperties.forEach { member ->
                    additionalDocumentDetailRnMap.putString(
                        member.name,
                        member.get(additionalDocumentDetails)?.toString()
                    )
                }
                val detailsImagesRnMap = WritableNativeMap()
                ImagesInfo::class.memberProperties.forEach { member ->
                    detailsImagesRnMap.putString(member.name, member.get(detailsImages)?.toString())
                }

                // This is the top-level result shape JS receives in the result event: four nested
                // maps plus the two authentication booleans.
                val personalDetailsRnMap = ReactNativeExtensions.writableMapOf(
                        "basicDetails" to basicDetailsRnMap,
                        "additionalDetails" to additionalDetailsRnMap,
                        "additionalDocumentDetails" to additionalDocumentDetailRnMap,
                        "images" to detailsImagesRnMap,
                        "chipAuthSucceeded" to chipAuthSucceeded,
                        "passiveAuthSuccess" to passiveAuthSuccess
                )

                emitReadingProgress(10, "Completed")
                sendEvent("result", personalDetailsRnMap)
                isoDep.close()
            } catch (e: Exception) {
                val returnMap = WritableNativeMap()
                // Only the exception's toString text reaches JS, under the key reading.
                returnMap.putString("reading", e.toString())
                sendEvent("Error", returnMap)
            }
        }
    }

    /**
     * Reads DG14, keeps its raw bytes, and runs EAC chip authentication with each
     * ChipAuthenticationPublicKeyInfo it lists. The protocol is always ECDH with AES-256 CBC and
     * CMAC, whatever DG14 advertises. A missing DG14 or a failed exchange is only logged and
     * leaves chipAuthSucceeded false.
     */
    private fun doChipAuth(service: PassportService) {
        chipAuthSucceeded = false
        try {
            val dg14In: InputStream = service.getInputStream(PassportService.EF_DG14)
            // Buffering the bytes lets DG14 be parsed here and hashed later from the very same
            // bytes.
            dg14Encoded = IOUtils.toByteArray(dg14In)
            val dg14In2: InputStream = ByteArrayInputStream(dg14Encoded)
            dg14File = DG14File(dg14In2)
            val dg14FileSecurityInfos = dg14File.securityInfos
            for (securityInfo in dg14FileSecurityInfos) {
                if (securityInfo is ChipAuthenticationPublicKeyInfo) {
                    val publicKeyInfo: ChipAuthenticationPublicKeyInfo = securityInfo
                    service.doEACCA(
                            publicKeyInfo.keyId,
                            ChipAuthenticationInfo.ID_CA_ECDH_AES_CBC_CMAC_256,
                            publicKeyInfo.objectIdentifier,
                            publicKeyInfo.subjectPublicKey)
                    // The flag is set after any key succeeds. If a later key's doEACCA throws, the
                    // catch exits the loop with the flag still true.
                    chipAuthSucceeded = true
                }
            }
        } catch (e: Exception) {
            Log.w(javaClass.simpleName, e)
        }
    }

    /**
     * Performs the passive authentication.
     */
    private fun doPassiveAuth() {
        // The flag becomes true only if every step passes: the DG1 and DG2 hashes match the SOD,
        // DG14 matches when chip authentication ran, the signer chain validates against the
        // masterList asset, and the SOD signature verifies. Any exception leaves it false.
        passiveAuthSuccess = false
        try {
            val digest = MessageDigest.getInstance(sodFile.digestAlgorithm)
            // The hashes are keyed by data group number, so dataHashes[1] belongs to DG1. A
            // missing key yields null, and Arrays.equals then fails.
            val dataHashes = sodFile.dataGroupHashes
            // DG14 is hashed only when chip authentication succeeded, because dg14Encoded is only
            // guaranteed to be assigned then. Otherwise the empty array is never compared.
            val dg14Hash = if (chipAuthSucceeded) digest.digest(
                    dg14Encoded
            ) else byteArrayOf()
            val dg1Hash = digest.digest(dg1File.encoded)
            val dg2Hash = digest.digest(dg2File.encoded)
            if (Arrays.equals(dg1Hash, dataHashes[1]) && Arrays.equals(dg2Hash, dataHashes[2])) {
                if (!chipAuthSucceeded || Arrays.equals(dg14Hash, dataHashes[14])) {

                    /* Passive Authentication */
                    val input = context.assets.open("masterList")
                    // The asset is read as a stream of top-level ASN.1 objects. Each must be a
                    // two-element sequence whose second element is a set of certificates, and any
                    // other shape makes require throw IllegalArgumentException.
                    val asn1InputStream = ASN1InputStream(input)
                    var p: ASN1Primitive?
                    val cf = CertificateFactory.getInstance("X.509")
                    val ks = KeyStore.getInstance(KeyStore.getDefaultType())
                    // Loading with a null stream initialises an empty in-memory keystore, which is
                    // required before entries can be added.
                    ks.load(null, null)
                    while (asn1InputStream.readObject().also { p = it } != null) {
                        val asn1 = ASN1Sequence.getInstance(p)
                        require(!(asn1 == null || asn1.size() == 0)) { "Null or empty sequence passed." }
                        require(asn1.size() == 2) { "Incorrect sequence size: " + asn1.size() }
                        val certSet = ASN1Set.getInstance(
                                asn1.getObjectAt(1)
                        )

                        for (i in 0 until certSet.size()) {
                            val certificate: Certificate = Certificate
                                .getInstance(certSet.getObjectAt(i))
                            val pemCertificate = certificate.encoded

                            val cert = cf.generateCertificate(ByteArrayInputStream(pemCertificate))
                            ks.setCertificateEntry(i.toString(), cert)
                        }
                    }

                    /* Perform passive authentication */
                    // Check whether Document Signing Certificate in SODFile is valid...
                    val docSigningCertificates = sodFile.docSigningCertificates
                    for (docSigningCertificate in docSigningCertificates) {
                        // checkValidity throws if any signer certificate is expired or not yet
                        // valid at the current time, which aborts passive authentication.
                        docSigningCertificate.checkValidity()
                    }
                    // Check whether certificate chain is valid...
                    val certChain = cf.generateCertPath(
                            docSigningCertificates
                    )
                    // PKIXParameters takes the trusted certificate entries in ks as trust anchors
                    // and throws if there are none.
                    val pkixParameters = PKIXParameters(ks)
                    pkixParameters.isRevocationEnabled = false // TODO: add revocation checking!
                    val cpv = CertPathValidator.getInstance(
                            CertPathValidator.getDefaultType()
                    )
                    // validate throws when the signer chain does not lead to one of the loaded
                    // anchors, leaving passiveAuthSuccess false.
                    cpv.validate(certChain, pkixParameters)
                    var sigAlgName = sodFile.docSigningCertificate.sigAlgName
                    var isSSA = false
                    // The name SSAwithRSA/PSS is mapped to SHA256withRSA/PSS with explicit
                    // parameters: SHA-256, MGF1 with SHA-256, a 32-byte salt and trailer field 1.
                    // Any other name is passed unchanged to Signature.getInstance.
                    if (sigAlgName == "SSAwithRSA/PSS") {
                        sigAlgName = "SHA256withRSA/PSS"
                        isSSA = true
                    }
                    val sig = Signature.getInstance(sigAlgName)
                    if (isSSA) {
                        sig.setParameter(
                                PSSParameterSpec(
                                        "SHA-256",
                                        "MGF1",
                                        MGF1ParameterSpec.SHA256,
                                        32,
                                        1
                                )
                        )
                    }
                    // Verifies the signer's signature over eContent, the signed structure that
                    // holds the data group hashes compared above.
                    sig.initVerify(sodFile.docSigningCertificate)
                    sig.update(sodFile.eContent)
                    val verified: Boolean = sig.verify(sodFile.encryptedDigest)
                    passiveAuthSuccess = verified
                }
            }
        } catch (e: Exception) {
            Log.w(javaClass.simpleName, e)
        }
    }

    @ReactMethod
    fun setMrzData(args: ReadableMap, promise: Promise) {
        documentData = DocumentData()
        documentData.documentNumber = args.getString("documentNumber")
        documentData.expiryDate = args.getString("expiryDate")
        documentData.dateOfBirth = args.getString("dateOfBirth")
        if (!documentData.isValid) promise.reject("error setting mrz data") else promise.resolve("mrz data set successfully")
    }

    @ReactMethod
    fun isEnabled(promise: Promise) {
        // Devices without NFC hardware resolve false here rather than rejecting.
        val defaultAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(getReactApplicationContext())
        // Devices without NFC hardware have no adapter
        promise.resolve(defaultAdapter?.isEnabled == true)
    }

    @ReactMethod
    fun openNfcSettings(promise: Promise) {
        // Opening the settings needs an activity. The promise resolves with an empty string as
        // soon as the intent is started, not when the user returns.
        val currentActivity = currentActivity
        if (null == currentActivity) {
            promise.reject("Failed to get current activity 'Java/Android stuff!")
            return
        }
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        currentActivity.startActivity(intent)
        promise.resolve("")
    }

    @ReactMethod
    fun registerEIDListener(promise: Promise) {
        try {
            enableDisableForegroundDispatch(true)
            val foregroundDispatchEnabledMap = WritableNativeMap()
            foregroundDispatchEnabledMap.putString("result: ", "Done!")
            promise.resolve(foregroundDispatchEnabledMap)
        } catch (e: Exception) {
            promise.reject("not okay!", e.toString())
        }
    }

    @ReactMethod
    fun removeEIDListener(promise: Promise) {
        try {
            enableDisableForegroundDispatch(false)
            promise.resolve("Done!")
        } catch (e: Exception) {
            promise.reject("not okay!", e.toString())
        }
    }

    /**
     * Enables or disables NFC reader mode for the current activity
     */
    private fun enableDisableForegroundDispatch(enableDisable: Boolean) {
        val ac = currentActivity
        if (null != ac) {
            if (enableDisable) {
                val options = Bundle()
                // The value is the delay in milliseconds between checks that the tag is still in
                // the field.
                options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)
                nfcAdapter?.enableReaderMode(
                        ac, this,
                        NfcAdapter.FLAG_READER_NFC_A or
                                NfcAdapter.FLAG_READER_NFC_B or
                                NfcAdapter.FLAG_READER_NFC_F or
                                NfcAdapter.FLAG_READER_NFC_V or
                                NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                        options
                )
            } else {
                nfcAdapter?.disableReaderMode(ac)
            }
        }
    }

    /**
     * onTagDiscovered numbers its steps 1 to 10, so JS can treat progress as a fraction of 10.
     */
    private fun emitReadingProgress(progress: Int, readStatus: String) {
        val returnMap = WritableNativeMap()
        returnMap.putInt("progress", progress)
        returnMap.putString("title", readStatus)
        sendEvent("progress", returnMap)
    }

    private fun sendEvent(
        eventName: String,
        params: WritableMap
    ) {
        // Events are posted to the UI thread through the current activity, and with no activity
        // the event is dropped. runOnUiThread runs the emit at once only when already on the UI
        // thread; otherwise the emit runs later, outside this catch.
        val ac = currentActivity
        if (ac != null) {
            try {
                ac.runOnUiThread {
                    reactApplicationContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(eventName, params)
                }
            } catch (e: RuntimeException) {
                Log.e(
                    javaClass.simpleName,
                    "java.lang.RuntimeException: Trying to invoke JS before setting the Instance!",
                    e
                )
            }
        }
    }

    init {
        context = reactContext
        // Inserting at position 1 makes this provider preferred for JCA lookups in the process,
        // such as MessageDigest, Signature and CertificateFactory in doPassiveAuth. If a provider
        // with the same name is already installed, the list stays unchanged.
        Security.insertProviderAt(BouncyCastleProvider(), 1)
        reactContext.addLifecycleEventListener(this)
        // The adapter is null on devices without NFC, and every reader-mode call then does
        // nothing.
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)
    }
}
