/*
 * Turns ionogram and scaling files, or records already held in a SourcesList, into raster pictures
 * with optional thumbnails, and also runs as a command-line tool through main. A caller sets
 * options, the picture extension and either file names or a SourcesList, then calls draw. draw
 * fills in missing options from AlleTor.ini, prepares one IonogramImage with logo and colour
 * scheme, and passes it to drawFromFile or drawFromSourcesList. Each record then goes through
 * drawIonogram, which sets the frequency and height ranges and writes the picture and thumbnail
 * through SaveImage. The setters keep inputFromFile, sourcesList and the file-name fields
 * consistent with one another.
 */
package AlleTor;

import BRIRIRIX.ClnBRIRIRIX_ControlPar;
import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;
import BRIRIRIX.SetConst;

import CyvaVo.BadDigisondeFileException;
import CyvaVo.Ion2PicOptions;
import CyvaVo.SourcesList;

import General.ApplicationProperties;
import General.C;
import General.ExecStringParam;
import General.FileRW;
import General.InsensitiveFilenameFilter;
import General.SaveImage;
import General.Search;
import General.Util;

import PeltaTo.IonogramImage;

import IxreDor.Const;
import IxreDor.IxreDor_ControlPar;
import IxreDor.Data.AppSpecificForge;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ImageIcon;

public class AlleTor_2{

    public static final String APPLICATION_NAME = "AlleTor";
    public static final String APPLICATION_VERSION = "1.3.20";

    /**
     * The suffix arrays drive two things. getFilenameEnd tests IONO_ENDS before SCALING_ENDS to
     * classify an input name. The companion search tries candidates in array order and keeps the
     * first one present, so for a scaling file "_sao.xml" wins over ".sao.xml", ".sao" and ".art".
     */
    private final static String[] IONO_EXTS = {"ing", "rsf", "sbf", "mmm", "grm"};
    private final static String[] IONO_ENDS = {".ing", ".rsf", ".sbf", ".mmm", ".grm"};
    private final static String[] SCALING_EXTS = {"xml", "xml", "sao", "art"};
    private final static String[] SCALING_ENDS = {"_sao.xml", ".sao.xml", ".sao", ".art"};
    /**
     * The static block fills this with the five ionogram extensions followed by the four scaling
     * ones, giving nine entries.
     */
    private final static String[] EXTS = new String[IONO_EXTS.length + SCALING_EXTS.length]; // all possible types of file
    static {
        for (int i=0; i<IONO_EXTS.length; i++) 
            EXTS[i] = IONO_EXTS[i];
        for (int i=0; i<SCALING_EXTS.length; i++) 
            EXTS[IONO_EXTS.length+i] = SCALING_EXTS[i];
    }

    /**
     * Used by createPlotFilenameOfCurrent to stamp automatically named pictures with the record
     * time in UT.
     */
    private static final String DEFAULT_ONE_RECORD_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * Command-line keys: -sd for the share directory and -e for the picture extension. The static
     * check below makes class initialization fail if the two parallel arrays ever differ in
     * length.
     */
    private final static String[] KEYS = {"sd","e"};
    private final static int[] KEY_TYPES = {ExecStringParam.KEY_VALUE,ExecStringParam.KEY_VALUE};
    static {
        if (KEYS.length != KEY_TYPES.length)
            throw new RuntimeException("KEYS.length != KEY_TYPES.length");
    }



    private final static String LOG_EXT = "log";
    private final static String DEFAULT_PIC_EXT = "png";

    //----------------------

    private boolean standalone;

    private String inputFilename;
    private String pictureFilename; // output filename for picture
    private String thumbnailFilename; // output filename for thumbnail
    private String outputDir;

    private Ion2PicOptions options;

    /**
     * When true, draw creates, fills and closes its own SourcesList. When false, draw uses
     * sourcesList, which the caller owns.
     */
    private boolean inputFromFile; // else input is from sourcesList
    private SourcesList sourcesList; // used if inputFromFile=false

    private String picExt; // for example. "png"

    //----------------------


    public AlleTor_2(){
        picExt = DEFAULT_PIC_EXT;
        inputFromFile = true;       
    }

    /**
     * Setting true drops any caller list. Setting false without also supplying a list makes draw
     * throw a RuntimeException.
     */
    public void setInputFromFile(boolean value){
        inputFromFile = value;
        if (inputFromFile)
            sourcesList = null;
    }

    /**
     * A non-null list goes through setFilenames(null), which clears the input, picture and
     * thumbnail names and switches to list input. outputDir is left as it was. Picture names for
     * list input must therefore be set after this call.
     */
    public void setSourcesList(SourcesList sl){
        sourcesList = sl;
        if (sourcesList != null){
            setFilenames(null);
        } else {
            inputFromFile = true;
        }
    }

    // typical filenames parameters:
    // 1) in
    // 2) in, out
    // 3) in, out, thumbnail
    // 4) in, dir
    // 5) picture[, thumbnail] once a SourcesList is set
    public void setFilenames(String[] filenames){
        // A null array means list input, so every file name is cleared.
        if (filenames == null){

            inputFilename = null;
            pictureFilename = null;
            thumbnailFilename = null;

            inputFromFile = false;
        } else if (sourcesList != null){ // list input: the names are the picture and the thumbnail
            pictureFilename = filenames[0];
            thumbnailFilename = filenames.length > 1 ? filenames[1] : null;
        } else {

            // File input accepts one to three names.
            if (filenames.length == 0)
                throw new IllegalArgumentException("filenames.length is 0");
            else if (filenames.length > 3)
                throw new IllegalArgumentException("filenames.length > 3");

            // All name fields are reset first so values from an earlier call cannot carry over
            // into this configuration.
            inputFilename = null;
            pictureFilename = null;
            thumbnailFilename = null;
            outputDir = null;
                
            inputFilename = filenames[0];

           if (filenames.length > 1){
                // An existing directory as the second name becomes outputDir. Any other name must
                // pass Util.checkPicFileExt and becomes the single picture name.
                if (!new File(filenames[1]).isDirectory()){
                    String errMsg = Util.checkPicFileExt(filenames[1],true);
                    if (errMsg != null)
                        throw new IllegalArgumentException(errMsg);
                    pictureFilename = filenames[1];
                } else{
                    outputDir = filenames[1];
                }
            }

            // A third name (the thumbnail) is only allowed when the second name is a picture file,
            // not a directory.
            if (filenames.length > 2){
                if (outputDir != null)
                    throw new IllegalArgumentException("second name is directory, so 3rd name should not present");

                String errMsg = Util.checkPicFileExt(filenames[2],true);
                if (errMsg != null)
                    throw new IllegalArgumentException(errMsg);
                thumbnailFilename = filenames[2];
            }

            inputFromFile = true;

            sourcesList = null;
        }
    }

    public void setOptions(Ion2PicOptions value){
        options = value;
    }


    /**
     * The extension is trimmed and validated before being stored in lower case. For example, " PNG
     * " is checked as "PNG" and stored as "png".
     */
    public void setPicExt(String ext){
        if (ext == null)
            throw new IllegalArgumentException("ext is null");

        ext = ext.trim();
        if (ext.length() == 0)
            throw new IllegalArgumentException("ext.length() == 0");

        if (!SaveImage.Format.isLegal(ext))
            throw new IllegalArgumentException("illegal extension, "+ext+", for graphic file"+C.EOL+"the following extensions are legal, "+SaveImage.Format.FORMAT_LIST);

        picExt = ext.toLowerCase();
    }

    /**
     * Once loaded from the ini file, options stay in the field, so later calls reuse them. A
     * standalone run with either thumbnail dimension at zero gets a 150 by 150 thumbnail.
     */
    public void draw() throws BadDigisondeFileException, IOException, SQLException, InterruptedException{

        // Options not supplied are read once from AlleTor.ini and kept for later calls.
        if (options == null) {
            options = new Ion2PicOptions ();
            loadApplicationProperties(options);
        }

        if (standalone){ 
            if (options.getThumbnailWidth() == 0 || options.getThumbnailHeight() == 0){ 
                options.setThumbnailWidth(150);
                options.setThumbnailHeight(150);
            }
        }

        IonogramImage ionogramImage = new IonogramImage();
        ImageIcon iconLogo;
        // The configured logo is used only if its file exists. Otherwise the logo bundled under
        // /Images is loaded.
        if (options.getIconLogoFilename() != null  &&  new File(options.getIconLogoFilename()).exists()){
            iconLogo = new ImageIcon(options.getIconLogoFilename());
        } else {
            iconLogo = new ImageIcon(getClass().getResource("/Images/digiLogo.gif")); // default logo
        }
        ionogramImage.setupIconLogo (iconLogo);
    
        ionogramImage.setupMainProgramNameVersion(APPLICATION_NAME +" "+ APPLICATION_VERSION); 

        if (options.getPrinterColorScheme())
            ionogramImage.setPrinterColorScheme ();
        else
            ionogramImage.setDefaultColorScheme ();

        // Ownership of the list decides closing. A list created here for file input is closed in
        // the finally block even when drawing fails, while a caller-supplied list is left open.
        SourcesList sl = sourcesList;
        try{

            if (inputFromFile){
                sl = new SourcesList(APPLICATION_NAME.toUpperCase());
                if (standalone)
                    Util.showMsg("Starting "+APPLICATION_NAME+" "+APPLICATION_VERSION);
            }

            if (sl == null) // should not happen
                throw new RuntimeException("illegal use of "+APPLICATION_NAME);

            // The noise threshold is set on the list before any file is read or any record is
            // drawn.
            sl.II.setNoiseThreshold_dB (options.getNoiseThresholdLevel());

            if (inputFromFile)
                drawFromFile (sl, options, ionogramImage);
            else 
                drawFromSourcesList (sl, options, ionogramImage);

            if (standalone)
                Util.showMsg("Finishing "+APPLICATION_NAME);
        } finally {
            if (inputFromFile){
                sl.Close();
                sl = null;
            }
        }
    }

    /**
     * Without a picture name, each record is read in turn and saved under an automatic name in
     * outputDir. With a picture name, only the record currently loaded in the list is drawn,
     * without reading a record first.
     */
    private void drawFromSourcesList (SourcesList sl, Ion2PicOptions options, IonogramImage ionogramImage) throws SQLException, IOException, BadDigisondeFileException{
        if (sl.totalRecords() > 0){ // otherwise nothing to draw
            if (pictureFilename == null){ // multiple files and multiple pictures

                for (int i=0; i<sl.totalRecords(); i++){
                    sl.readRecord(i,0);
                    drawIonogram(sl, options, ionogramImage, picExt, outputDir);
                }
            } else { // single file and single picture
                drawIonogram(sl, options, ionogramImage, picExt, null, pictureFilename, thumbnailFilename);
            }
        }
    }

    /**
     * Reads the input file and, for a recognised suffix, the companion file with the same base
     * name into the same list, then draws one picture per record or a single picture of record 0.
     */
    private void drawFromFile (SourcesList sl, Ion2PicOptions options, IonogramImage ionogramImage) throws BadDigisondeFileException, IOException, SQLException{

        // ---- reading file(s) -----------------

        String filenameEnd = getFilenameEnd(inputFilename);
        String inputFilenameWithoutSuffix;
        boolean standardSuffix = true;
        // An unrecognised suffix is cut at the last dot, so "data.bin" gives "data".
        // standardSuffix then turns false and no companion search happens.
        if (filenameEnd == null){
            int p = inputFilename.lastIndexOf('.');
            if (p<0)
                inputFilenameWithoutSuffix = inputFilename;
            else
                inputFilenameWithoutSuffix = inputFilename.substring(0,p);
            standardSuffix = false;
        } else {
            // The matched suffix is lower case but has the same length as the original, so
            // "/d/X.SAO.XML" loses eight characters and becomes "/d/X".
            inputFilenameWithoutSuffix = inputFilename.substring(0,inputFilename.length()-filenameEnd.length());
        }

        Util.showMsg("reading "+inputFilename);
        sl.readFile(inputFilename, null, true);

        String outputPath = null;
        // A picture or thumbnail name without a dot gets the current extension, so "out" becomes
        // "out.png".
        if (pictureFilename != null){ // multiple files and single picture
            if (FileRW.getFileName(pictureFilename).indexOf('.') < 0)
                pictureFilename += "."+picExt;
            if (thumbnailFilename != null){
                if (FileRW.getFileName(thumbnailFilename).indexOf('.') < 0)
                    thumbnailFilename += "."+picExt;
            }
        } else if (outputDir == null){ // multiple files and multiple pictures; input dir also used for output
            // With neither a picture name nor a directory, automatically named pictures go next to
            // the input file.
            outputPath = FileRW.getPath(inputFilename); 
        } else { // multiple files and multiple pictures; input dir not used fo output
            outputPath = outputDir;
        }

        if (standardSuffix){ // in this case, searching for input and scaling file for AlleTor
            // An input with an ionogram suffix looks for scaling companions, and an input with a
            // scaling suffix looks for ionogram companions.
            boolean isIonogram = Search.scanStr(IONO_ENDS,filenameEnd) >= 0; // filenameEnd is .ing, .rsf, .sbf, .mmm or .grm for ionogram
            // note about .sbf: it is always handled as ionogram
                
            String[] filenames = (isIonogram ? SCALING_ENDS : IONO_ENDS).clone();
            String path = FileRW.getPath(inputFilenameWithoutSuffix);
            String inputFilenameWithoutPathAndSuffix = FileRW.getFileName(inputFilenameWithoutSuffix);

            // For base "X" and an ionogram input, the candidates become X_sao.xml, X.sao.xml,
            // X.sao and X.art.
            for (int i=0; i<filenames.length; i++)
                filenames[i] = inputFilenameWithoutPathAndSuffix + filenames[i]; // now list of candidate matching filenames

            // searching now:
            String[] list = new File(path).list( new InsensitiveFilenameFilter(filenames) );
            if (list != null  &&  list.length > 0){
                // Candidates are checked in array order and the first present one wins. If none of
                // them appears in the listing, index stays negative and nothing extra is read.
                int index = 0;
                for (int i=0; i<filenames.length; i++){
                    index = Search.scanStrIgnoreCase(list,filenames[i]);
                    if (index >= 0)
                        break;
                }
                if (index >= 0){
                    if (isIonogram)
                        Util.showMsg("Matching scaling file: "+new File(path,list[index]).getPath());
                    else
                        Util.showMsg("Matching ionogram file: "+new File(path,list[index]).getPath());

                    // The companion is read into the same list, so its data joins the records of
                    // the input file.
                    sl.readFile(new File(path,list[index]).getPath(), null, true);
                }
            }
        }

        // In single-picture mode only record 0 is drawn, however many records were read.
        if (sl.totalRecords() > 0){ // otherwise nothing to draw
            if (this.pictureFilename == null){ // multiple files and multiple pictures
                for (int i=0; i<sl.totalRecords(); i++){
                    sl.readRecord(i,0);
                    drawIonogram(sl, options, ionogramImage, picExt, outputPath);
                }
            } else { // single file and single picture
                sl.readRecord(0,0);
                drawIonogram(sl, options, ionogramImage, picExt, null, this.pictureFilename, this.thumbnailFilename);
            }
            sl.Close();
        }
    }

    /**
     * Draws the current record under an automatically generated name inside outputPath, without a
     * thumbnail.
     */
    private static void drawIonogram (SourcesList sl, Ion2PicOptions options, IonogramImage ionogramImage, String picExt, String outputPath) throws IOException{
        drawIonogram(sl, options, ionogramImage, picExt, outputPath, null, null); 
    }

    private static void drawIonogram (SourcesList sl, Ion2PicOptions options, IonogramImage ionogramImage, String picExt, String outputPath, String pictureFilename, String thumbnailFilename) throws IOException{

        // Automatic naming also drops the thumbnail, so thumbnails are only written when a
        // thumbnail name was given explicitly. A null outputPath leaves the generated name
        // relative.
        if (pictureFilename == null){
            pictureFilename = createPlotFilenameOfCurrent(sl, picExt);
            if (outputPath != null)
                pictureFilename = new File(outputPath,pictureFilename).getPath();
            thumbnailFilename = null;
        }

        ionogramImage.setupSourcesList(sl);
       
        // For DPS data, the code-leakage threshold must be set before removeCodeLeakage runs so
        // that removal uses it.
        if (sl.SC.DP.is_DPS()){
            // the threshold level is set before removing code leakage
            sl.II.setCodeLeakageThresholdLevel_dB(options.getCodeLeakageThresholdLevel_dB());
            sl.II.removeCodeLeakage();
        }

        // -- frequency range
        ionogramImage.startFreq = sl.SC.DP.dim.sFreq;
        ionogramImage.endFreq = sl.SC.DP.dim.eFreq;
        // A positive stop frequency shrinks the range when it is below the data's end, and extends
        // it only when padding is enabled. For data ending at 16 MHz, a stop of 12 gives 12, and a
        // stop of 20 gives 20 only with padding.
        if (options.getStopFrequency_MHz() > 0.0)
            if (options.getStopFrequency_MHz() < ionogramImage.endFreq
             || options.getPadToStopFrequency())
                ionogramImage.endFreq = options.getStopFrequency_MHz(); 

        // -- height range
        ionogramImage.startHeight = sl.SC.DP.dim.sHeight;
        // The plotted height ends emptyHeights below the data's last height, and the stop height
        // then limits or pads it just as the stop frequency does.
        ionogramImage.endHeight = sl.SC.DP.dim.eHeight-sl.SC.DP.dim.emptyHeights;
        if (options.getStopHeight_km() > 0)
            if (options.getStopHeight_km() < ionogramImage.endHeight
             || options.getPadToStopHeight())
                ionogramImage.endHeight = options.getStopHeight_km();

        // In thumbnail-only mode the main picture itself is drawn in thumbnail style at full
        // picture size, with ACL, F-spread and date/time shown.
        if (options.getThumbnailOnly()){
            ionogramImage.thumbnailMode = true;
            ionogramImage.showAclInThumbnailMode = true;
            ionogramImage.showFSpreadInThumbnailMode = true;
            ionogramImage.showDateTimeInThumbnailMode = true;
            ionogramImage.showProfileBars = false;
        } else {
            ionogramImage.thumbnailMode = false;
            ionogramImage.showProfileBars = true;
        }
        ionogramImage.showProfileBounds = false;
        ionogramImage.view2GifMode = true;
        ionogramImage.showBounds = false;

        // Display quality is turned off only for names ending in .gif, whatever the case of the
        // letters.
        ionogramImage.setDisplayQuality( !pictureFilename.toLowerCase().endsWith(".gif") );


        Dimension dim = new Dimension(options.getPictureWidth(), options.getPictureHeight());
        // The target image is an RGB buffer matching the requested picture size.
        Image image = new BufferedImage ((int)dim.getWidth(), (int)dim.getHeight(), BufferedImage.TYPE_INT_RGB); 
        SaveImage.toFile (ionogramImage, image, pictureFilename, dim);
        Util.showMsg("created "+pictureFilename);

        // A thumbnail is written only when not in thumbnail-only mode, a thumbnail name exists,
        // and both thumbnail dimensions are positive.
        if (!options.getThumbnailOnly())
            if (thumbnailFilename != null)
                if (options.getThumbnailWidth() > 0)
                    if (options.getThumbnailHeight() > 0)
                    {
                        if (FileRW.getFileName(thumbnailFilename).indexOf('.') < 0)
                            thumbnailFilename += "."+picExt;

                        // The same IonogramImage is switched into thumbnail style after the main
                        // picture. The next drawIonogram call resets thumbnailMode and the profile
                        // flags before drawing.
                        ionogramImage.thumbnailMode = true;
                        ionogramImage.showDateTimeInThumbnailMode = options.getThumbnailOnly();
                        ionogramImage.showProfileBounds = false;
                        ionogramImage.showProfileBars = false;
                    
                        Dimension d = new Dimension(options.getThumbnailWidth(), options.getThumbnailHeight());
                        image = new BufferedImage ((int)d.getWidth(), (int)d.getHeight(), BufferedImage.TYPE_INT_RGB); 
                        SaveImage.toFile (ionogramImage, image, thumbnailFilename, d);
                        Util.showMsg("created "+thumbnailFilename);
                    }
    }


    // creates in the form ursi_yyyyMMddHHmmss.ext
    private static String createPlotFilenameOfCurrent(SourcesList sl, String picExt){
        // The station's URSI code is trimmed and lower-cased, then joined with the 14-digit UT
        // timestamp and the extension. For example, code "XY123" and extension png give "xy123_"
        // plus 14 digits plus ".png".
        return sl.SC.DP.station.getLoc().ursi.trim().toLowerCase()+"_"+sl.SC.DP.ts.toFormatUT(DEFAULT_ONE_RECORD_TIME_FORMAT)+"."+picExt;
    }

    /**
     * Matching ignores case, and the returned suffix is the lower-case constant. Its length is
     * what drawFromFile uses to strip the suffix.
     */
    private String getFilenameEnd(String filename){
        filename = filename.toLowerCase();
        for (int i=0; i<IONO_ENDS.length; i++)
            if (filename.endsWith(IONO_ENDS[i]))
                return IONO_ENDS[i];
        for (int i=0; i<SCALING_ENDS.length; i++)
            if (filename.endsWith(SCALING_ENDS[i]))
                return SCALING_ENDS[i];
        return null;
    }


    //----------------------



    public static void main(String[] args){

        // Output is redirected to AlleTor.log before any argument is parsed, so usage and error
        // messages also end up there.
        Util.prepareLogFile (APPLICATION_NAME+"."+LOG_EXT); 
        Util.redirectToFile(APPLICATION_NAME+"."+LOG_EXT, true, true);


        ExecStringParam execStringParam = new ExecStringParam(args,false);
        String[] filenames = crack(execStringParam);

        // Constants, the application forge and the offline control parameters are set up before
        // any file is read. The control-parameter objects are built only for these effects and are
        // not kept.
        SetConst.set();
        AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
        BRIRIRIX_ControlPar cp = new BRIRIRIX_ControlPar(new String[0],IxreDor_ControlPar.MODE_OFFLINE);
        new ClnBRIRIRIX_ControlPar(cp, new String[0]);

        String picExt = DEFAULT_PIC_EXT;
        // The -e value is validated here so that a bad extension exits with usage instead of
        // failing inside setPicExt.
        if (execStringParam.isKeyExists("e")){ // checked in crack()
            picExt = execStringParam.getKeyValue("e");
            if (!SaveImage.Format.isLegal(picExt))
                exit("illegal extension, "+picExt+", for graphic file"+C.EOL+"the following extensions are legal, "+SaveImage.Format.FORMAT_LIST);
        }
      
        // A call without any input name only prints usage and exits with status 1.
        if (filenames.length == 0)
            exit(null);


        try{
            AlleTor_2 alleTor = new AlleTor_2();
            // The field is set directly. standalone enables the start and finish messages and the
            // default thumbnail size in draw.
            alleTor.standalone = true;
            alleTor.setPicExt(picExt);
            alleTor.inputFromFile = true;
            alleTor.setFilenames(filenames);
            alleTor.draw();
        } catch (Throwable ex){ // including BadDigisondeFileException, IOException
            Util.printThreadStackTrace(ex);
            try{
                Thread.sleep (3000);
            } catch (InterruptedException e){}
            System.exit (1);
        }
    }

    // checks, also, for availability of the share directory:
    private static String[] crack(ExecStringParam execStringParam){
        // Unknown or malformed keys stop the program with usage. A given -sd value must be an
        // existing directory, and it is stored in canonical form as the share resources directory.
        String errMsg = execStringParam.checkParams(KEYS,KEY_TYPES,true);
        if (errMsg != null)
            exit(errMsg);

        if (execStringParam.isKeyExists("sd")){
            String shareDir = execStringParam.getKeyValue("sd");
            if (new File(shareDir).isDirectory()){
                try{
                    shareDir = new File(shareDir).getCanonicalPath();
                } catch (IOException e){
                    errMsg = e.toString();
                }
            } else {
                errMsg = "Illegal directory "+shareDir+" does not exist";
            }

            if (errMsg != null)
                exit(errMsg);

            Const.setShareResourcesDir(shareDir);
        }

        // The non-key arguments are the file names passed on to setFilenames.
        return execStringParam.getNotKeyParams();
    }

    /**
     * Prints the error when one is given, then always prints usage and ends the process with
     * status 1.
     */
    private static void exit(String errMsg){
        if (errMsg != null)
            Util.showError(errMsg);
        showUsage();
        System.exit(1);
    }

    private static void showUsage(){
        Util.showMsg(APPLICATION_NAME+" "+APPLICATION_VERSION+"\n"+
            "  Usage:\n"+
            "    "+APPLICATION_NAME+" [options] inputFile [pictureFile[.ext] [thumbnailFile[.ext]]]\n"+
            "    "+APPLICATION_NAME+" [options] inputFile outputDir\n"+
            "  where options can be the following,\n"+
            "\n"+
            "    -sd:<share_dir>\n"+
            "        Share resources directory, default is working directory\n"+ 
            "    -e:<ext>\n"+
            "        Extension for output graphic file(s). This extension defines graphic file format.\n"+
            "        By default, extension "+DEFAULT_PIC_EXT+" is used.\n"+
            "        The following extensions are legal: "+SaveImage.Format.FORMAT_LIST+"\n");
    } 


    /**
     * Reads AlleTor.ini into a properties object labelled with the name and version, then copies
     * its values into the given options.
     */
    private void loadApplicationProperties(Ion2PicOptions options){
        ApplicationProperties properties = new ApplicationProperties(APPLICATION_NAME+".ini",APPLICATION_NAME+"  "+APPLICATION_VERSION);
        properties.loadFromFile(APPLICATION_NAME+".ini", true);
        options.get(properties);
    }

}
