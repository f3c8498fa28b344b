package com.calteren.wamiAPP.json.category;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.db.DBObject;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.update.FileUpdateService;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import settings.General;

public class ItemChildren extends DBObject implements Parcelable {

    /**
     * Costanti di ItemChildren
     */
    private static final String TAG = "ItemChildren";

    /**
     * getAllSearchItemChidren excludes items whose parent_id has this value.
     */
    public final static int    NO_PARENT_ID         = 1;
    public final static float  NO_DISTANCE_DEFINED  = -1;

    /**
     * Rank is stored as a one-character string and read back from its first character. A NULL or
     * empty value reads back as RANK_NOT_DEFINED.
     */
    public final static char RANK_NOT_DEFINED = ' ';
    public final static char RANK_A = 'a';
    public final static char RANK_B = 'b';

    // STATO DI APERTURA

    /**
     * L'ItemChildren e' aperto
     */
    public  final static short OPEN = 1;
    /**
     * L'ItemChildren e' chiuso
     */
    public  final static short CLOSED = 2;
    /**
     * L'ItemChildren aprira' in uno dei prossimi periodi di apertura
     */
    public  final static short OPENING_AT = 3;
    /**
     * L'ItemChildren non ha ne' periodi di apertura ne' giorni speciali
     */
    public  final static short PERIOD_NOT_AVAILABLE = 4;
    /**
     * Non definito
     */
    private final static short STATUS_NOT_DEFINED = 0;

    /*
     * NOME TABELLA
     */
    public static final String TABLE_NAME = "Category";

    /*
     * NOMI COLONNE TABELLE
     */

    /**
     * Identificativo ItemChildren
     */
    public static final String ID = "id";
    /**
     * Titolo ItemChildren
     */
    public static final String NAME = "name";
    /**
     * Descrizione ItemChildren
     */
    public static final String DESCRIPTION = "description";
    /**
     * Icona ItemChildren
     */
    public static final String ICON = "icon";
    /**
     * Icona ItemChildren relativa all'itinerario
     */
    public static final String ROOT_ICON = "root_icon";
    /**
     * Id ItemChildren padre
     */
    public static final String PARENT_ID = "parent_id";
    /**
     * Array di interi relativo all'itinerario dell'ItemChildren
     */
    public static final String ITINERARY = "itinerary";
    /**
     * Indirizzo ItemChildren
     */
    public static final String ADDRESS = "address";
    /**
     * Titolo label
     */
    public static final String LABEL_TITLE = "label_title";
    /**
     * Sottotitolo label
     */
    public static final String LABEL_SUBTITLE = "label_subtitle";
    /**
     * Contenuto ItemChildren
     */
    public static final String CONTENT = "content";
    /**
     * Immagine ItemChildren
     */
    public static final String IMAGE = "image";
    /**
     * Immagine ItemChildren da usare come marker su mappa
     */
    public static final String MARKER_IMAGE = "marker_image";
    /**
     * Colore ItemChildren
     */
    public static final String COLOR = "color";
    /**
     * Posizione ItemChildren in relazione agli altri ItemChildren di pari livello usata per ordinare la visualizzazione
     */
    public static final String ORDERPOS = "orderPos";
    /**
     * Tipologia ItemChildren:
     *  - CATEGORY_ROOT:        ItemChildren principali
     *  - CATEGORY_BRANCH:      ItemChildren che contengono altri ItemChildren
     *  - CATEGORY_LEAF:        ItemChildren contenuti
     *  - CATEGORY_ITINERARY:   ItemChildren itinerario
     *  - CATEGORY_BROWSER:     ItemChildren browser
     *  - CATEGORY_TEXT_LEAF:   ItemChildren foglia di testo
     */
    public static final String CAT_TYPE = "cat_type";
    /**
     * Relativo alla CATEGORY_ITINERARY - numero delle stelle
     */
    public static final String NSTELLE = "nstelle";
    /**
     * Relativo alla CATEGORY_ITINERARY - Periodo dell'anno della vacanza
     */
    public static final String SEASON = "season";
    /**
     * Relativo alla CATEGORY_ITINERARY - Tipo di vacanza
     */
    public static final String WEATHER = "weather";
    /**
     * Relativo alla CATEGORY_ITINERARY - Fascia di prezzo minima della vacanza
     */
    public static final String FASCIAPREZZO_MIN = "fasciaprezzo_min";
    /**
     * Relativo alla CATEGORY_ITINERARY - Fascia di prezzo massima della vacanza
     */
    public static final String FASCIAPREZZO_MAX = "fasciaprezzo_max";
    /**
     * Relativo a CATEGORY_ITINERARY - Nome della localita'
     */
    public static final String LOCALITA = "localita";
    /**
     * Relativo alla CATEGORY_ITINERARY - Allegato
     */
    public static final String ALLEGATO = "allegato";
    /**
     * Relativo alla CATEGORY_ITINERARY - Tipo di prenotazione
     */
    public static final String PRENOTA_TYPE = "prenota_type";
    /**
     * Relativo alla CATEGORY_ITINERARY - Url di prenotazione
     */
    public static final String PRENOTA_URL = "prenota_url";
    /**
     * Sito web della struttura
     */
    public static final String SITOWEB = "sitoweb";
    /**
     * Indirizzo della struttura
     */
    public static final String INDIRIZZO = "indirizzo";
    /**
     * Latitutine e longitudine della struttura
     */
    public static final String LATLON = "latlon";
    /**
     * Latitudine della struttura
     */
    public static final String LATITUDE = "latitude";
    /**
     * Longitudine della struttura
     */
    public static final String LONGITUDE = "longitude";
    /**
     * Link Facebook
     */
    public static final String LINKFACEBOOK = "linkfacebook";
    /**
     * Link Twitter
     */
    public static final String LINKTWITTER = "linktwitter";
    /**
     * Url con riferimento a foto gallery
     */
    public static final String PHOTOGALLERY = "photogallery";
    /**
     * Descrizione sconto
     */
    public static final String SCONTO_DESC = "sconto_desc";
    /**
     * Label sconto
     */
    public static final String SCONTO_LABEL = "sconto_label";
    /**
     * Email struttura
     */
    public static final String EMAIL = "email";
    /**
     * Numero di telefono struttura
     */
    public static final String TELEFONO = "telefono";
    /**
     * Altro telefono struttura
     */
    public static final String ALTRO_TELEFONO = "altro_telefono";
    /**
     * Struttura accessibile
     */
    public static final String ACCESSIBILE = "accessibile";
    /**
     * Altre informazioni: Label
     */
    public static final String ALTRO_LABEL = "altro_label";
    /**
     * Altre informazioni: Valore
     */
    public static final String ALTRO_VALUE = "altro_value";
    /**
     * Boolean che indica se l'ItemChildren e' una foglia o no
     */
    public static final String LEAF = "leaf";
    /**
     * Numero di figli dell'ItemChildren
     */
    public static final String NUMBER_OF_CHILDREN = "num_children";
    /**
     * Boolean che indica se l'ItemChildren ha attributi extra o no
     */
    public static final String HAS_EXTRA_FIELDS = "has_extra_fields";
    /**
     * Boolean che indica se l'ItemChildren ha periodi di apertura o no
     */
    public static final String HAS_OPENING_PERIODS = "has_opening_periods";
    /**
     * Boolean che indica se l'ItemChildren ha giorni speciali o no
     */
    public static final String HAS_SPECIAL_DAYS = "has_special_days";
    /**
     * Boolean che indica se l'ItemChildren e' sponsorizzato o no
     */
    public static final String SPONSORED = "sponsored";
    /**
     * Boolean che indica se l'ItemChildren e' un cliente paying o no
     */
    public static final String PAYING = "paying_customer";
    /**
     * Ricoprenza degli ItemChildren
     */
    public static final String RANK = "rank";
    /**
     * Raggruppamento degli ItemChildren secondo la categoria
     */
    public static final String GROUP = "group_num";
    /**
     * Priorita' dell'ItemChildren su Amerigo
     */
    public static final String AMERIGO_PRIORITY = "amerigo_priority";
    /**
     * Ore del giorno in cui l'ItemChildren e' indicato su Amerigo
     */
    public static final String AMERIGO_HOURS = "amerigo_hours";
    /**
     * Boolean che indica se l'ItemChildren puo' essere usato su Amerigo
     */
    public static final String AMERIGABLE = "amerigable";
    /**
     * Indica se l'itineraio ha eventi calendarizzati o no
     */
    public static final String HAS_EVENTS = "has_events";


    /**
     * Id della root di cui fa parte l'ItemChildren
     */
    public static final String ROOT_ID = "root_id";
    /**
     * Nome itinerario di cui fa parte l'ItemChildren
     */
    public static final String ROOT_NAME = "root_name";
    /**
     * Nome del parent dell'ItemChildren
     */
    public static final String PARENT_NAME = "parent_name";

    /**
     * Boolean sulla presenza di fonti associate all'ItemChildren
     */
    public static final String HAS_SOURCES = "has_sources";
    /**
     * Anteprima fonte ItemChildren
     */
    public static final String SOURCE_PREVIEW = "source_preview";

    /**
     * Parere di experience block
     */
    public static final String LOCAL_TIP_CONTENT = "local_tip_content";

    /**
     * Autore del parere di experience block
     */
    public static final String LOCAL_TIP_USER = "local_tip_user";

    /**
     * Avatar dell'autore del parere di experience block
     */
    public static final String LOCAL_TIP_AVATAR = "local_tip_avatar";

    /**
     * Boolean che indica se l'ItemChildren ha reminders o no
     */
    public static final String REMINDERS = "reminders";


    /*
     * Indici delle colonne
     */

    private static int idColIndex;
    private static int nameColIndex;
    private static int descriptionColIndex;
    private static int iconColIndex;
    private static int addressColIndex;
    private static int parentIdColIndex;
    private static int labelTitleColIndex;
    private static int labelSubTitleColIndex;
    private static int leafColIndex;
    private static int contentColIndex;
    private static int imageColIndex;
    private static int sponsoredColIndex;
    private static int payingColIndex;
    private static int rankColIndex;
    private static int colorColIndex;
    private static int orderPosColIndex;
    private static int sitowebColIndex;
    private static int indirizzoColIndex;
    private static int latlonColIndex;
    private static int scontoLabelColIndex;
    private static int scontoDescColIndex;
    private static int emailColIndex;
    private static int telefonoColIndex;
    private static int seasonColIndex;
    private static int weatherColIndex;
    private static int localitaColIndex;
    private static int nStelleColIndex;
    private static int fasciaPrezzoMinColIndex;
    private static int fasciaPrezzoMaxColIndex;
    private static int photogalleryColIndex;
    private static int linkTwitterColIndex;
    private static int linkFacebookColIndex;
    private static int allegatoColIndex;
    private static int prenotaTypeColIndex;
    private static int prenotaURLColIndex;
    private static int markerimageColIndex;
    private static int numberOfChildrenIndex;
    private static int itineraryColIndex;
    private static int hasExtraFieldsIndex;
    private static int hasOpeningPeriodsIndex;
    private static int hasSpecialDaysIndex;
    private static int amerigoPriorityIndex;
    private static int amerigoHoursIndex;
    private static int amerigableIndex;
    private static int catTypeColIndex;
    private static int rootIconColIndex;
    private static int rootIdColIndex;
    private static int rootNameColIndex;
    private static int parentNameColIndex;
    private static int hasSourcesIndex;
    private static int sourcePreviewColIndex;
    private static int localTipContentColIndex;
    private static int localTipUserColIndex;
    private static int localTipAvatarColIndex;
    private static int groupColIndex;
    private static int altrotelefonoColIndex;
    private static int accessibileColIndex;
    private static int altrolabelColIndex;
    private static int altrovalueColIndex;
    private static int remindersColIndex;
    private static int hasEventsColIndex;

    /*
     * Parcelable attributes
     */

    private static final String OPENING_PERIOD_PARCEL   = "opening_period";
    private static final String EXTRA_FIELDS_PARCEL     = "extra_fields";
    private static final String SPECIAL_DAYS_PARCEL     = "special_days";
    private static final String SOURCES_PARCEL          = "sources";

    /*
     * DATA STRUCTURE
     */
    private short                   id;
    private String                  name;
    private String                  description;
    private String                  icon;
    private String                  address;
    private int                     parent_id;
    private String                  label_title;
    private String                  label_subtitle;
    private String                  content;
    private String                  image;
    private String                  marker_image;
    private int                     color_int;
    private List<SpecialDays>       special_days;
    private List<OpeningPeriod>     opening_periods;
    private List<ItemChildren>      itemChildren;
    private List<Source>            sources;
    private ExtraFields             extra_fields;
    private boolean                 leaf;
    private int                     numberOfChildren;
    private int                     orderPos;
    private short                   status;
    private String                  nextOpeningHour;
    private int[]                   itinerary;
    private String                  cat_type;
    private String                  root_icon;
    private int                     root_id;
    private String                  root_name;
    private String                  parent_name;
    private double                  amerigo_priority;
    private int[]                   amerigo_hours;
    private char                    rank;
    private boolean                 amerigable;
    private boolean                 has_ExtraFields;
    private boolean                 has_OpeningPeriods;
    private boolean                 has_SpecialDays;
    private boolean                 has_Sources;
    private boolean                 paying_customer;
    private boolean                 sponsored;
    private boolean                 reminders;
    private boolean                 has_events;
    private String                  color;
    private int                     group;
    private String                  source_preview;
    private String                  local_tip_content;
    private String                  local_tip_user;
    private String                  local_tip_avatar;


    /**
     * Distance in metres. It stays NO_DISTANCE_DEFINED until setDistance is called, and it is
     * written neither to the Parcel nor to the database.
     */
    public float distance = NO_DISTANCE_DEFINED;

    /**
     * Enumeratore per categorizzare gli ItemChildren
     */
    public static enum CategoryItemChildren {

        CATEGORY_ROOT("root"),
        CATEGORY_BRANCH("branch"),
        CATEGORY_LEAF("leaf"),
        CATEGORY_ITINERARY("itinerary"),
        CATEGORY_BROWSER("browser"),
        CATEGORY_TEXT_LEAF("text_leaf");

        private String value;

        private CategoryItemChildren(String str) {
            this.value = str;
        }

        public String toString() {
            return value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching ignores case, so "ROOT" and "root" both give CATEGORY_ROOT. A null or unknown
         * value throws IllegalArgumentException.
         */
        public static CategoryItemChildren getEnum(String value) {
            if (value == null)
                throw new IllegalArgumentException();
            for (CategoryItemChildren v : values())
                if (value.equalsIgnoreCase(v.getValue()))
                    return v;
            throw new IllegalArgumentException();
        }
    }

    /**
     * Tipi di foglie
     */
    public static enum LeafType {
        /**
         * Tutti le serie A
         */
        SERIE_A,
        /**
         * Tutti le serie B
         */
        SERIE_B,
        /**
         * Sponsorizzati
         */
        SPONSORED,
        /**
         * Pagante
         */
        PAYING,
        /**
         * Tutti
         */
        ALL
    };

    /**
     * Constructor senza argomenti
     */
    public ItemChildren() {
        // A new object has no status and a blank rank. All has_* flags stay false until they are
        // set from the lists or the database.
        super();
        this.status = STATUS_NOT_DEFINED;
        this.rank = RANK_NOT_DEFINED;

        this.has_ExtraFields = false;
        this.has_OpeningPeriods = false;
        this.has_SpecialDays = false;
        this.has_Sources = false;
    }

    /**
     * Costruttore a partire da un Parcel
     * @param source Parcel di origine
     */
    public ItemChildren(Parcel source) {
        // Fields must be read in exactly the order writeToParcel writes them, so a new field goes
        // in at the same position in both methods. Booleans use 0 for true and 1 for false on both
        // sides. writeToParcel always writes a Bundle, so readBundle never returns null here, but
        // a list stored as null inside it reads back as null.
        super();
        Log.d(TAG, "Creating ItemChildren from Parcel");
        // ItemChildren figli
        itemChildren = source.readBundle(ItemChildren.class.getClassLoader()).getParcelableArrayList("itemChildren");
        // ID
        id = (short) source.readInt(); // id -> int
        // Titolo
        name = source.readString(); // name -> String
        // Descrizione
        description = source.readString(); // description -> String
        // Icona
        icon = source.readString(); // icon -> String
        // Indirizzo
        address = source.readString();
        // Parent id
        parent_id = source.readInt(); // parent_id -> int
        // Extra fields
        extra_fields = (ExtraFields) source.readBundle(ExtraFields.class.getClassLoader()).getParcelable(EXTRA_FIELDS_PARCEL);
        // Label title
        label_title = source.readString(); // label_title -> String
        // Label subtitle
        label_subtitle = source.readString(); // label_subtitle -> String
        // Bool foglia (0 indica true)
        leaf = source.readInt() == 0 ? true : false; // leaf -> boolean
        // Contenuto
        content = source.readString(); // content -> String
        // Path immagine
        image = source.readString(); // image -> String
        // Sponsorizzato
        sponsored = source.readInt() == 0 ? true : false; // sponsored -> boolean
        // Pagante
        paying_customer = source.readInt() == 0 ? true : false; // payng_customer -> boolean

        // Rank
        char rankB[] = new char[1];
        // readCharArray needs an array of the same length as the one written. writeToParcel always
        // writes exactly one char, so this length must stay 1 on both sides.
        source.readCharArray(rankB);
        if (rankB != null && rankB.length > 0)
            rank = rankB[0];
        else
            rank = RANK_NOT_DEFINED;
        // Color
        color = source.readString();
        // Both the color text and its parsed int travel in the Parcel, so the receiving side does
        // not need to parse the text again.
        color_int = source.readInt(); // color -> int
        // Immagine marker
        marker_image = source.readString(); // marker_image -> String
        // Tipologia
        cat_type = source.readString();
        // Relativo al tipo di ItemChildren
        group = source.readInt();
        // Giorni speciali
        special_days = source.readBundle(SpecialDays.class.getClassLoader()).getParcelableArrayList(SPECIAL_DAYS_PARCEL);
        // Periodi di apertura
        opening_periods = source.readBundle(OpeningPeriod.class.getClassLoader()).getParcelableArrayList(OPENING_PERIOD_PARCEL);
        // Order Position di ItemChildren a parita' di livello
        orderPos = source.readInt(); // orderPol -> int
        // Status ItemChildren
        status = (short) source.readInt(); // status -> short
        // Prossima apertura
        nextOpeningHour = source.readString(); // nextOpeningHour -> String
        // Numero figli
        numberOfChildren = source.readInt();
        // Sorgenti
        sources = source.readBundle(Source.class.getClassLoader()).getParcelableArrayList(SOURCES_PARCEL);
        // Presenza campi estesi
        has_ExtraFields = source.readInt() == 0 ? true : false;
        // Presenza periodi apertura
        has_OpeningPeriods = source.readInt() == 0 ? true : false;
        // Presenza giorni speciali
        has_SpecialDays = source.readInt() == 0 ? true : false;
        // Presenza sorgenti
        has_Sources = source.readInt() == 0 ? true : false;
        // Itinerario
        itinerary = source.createIntArray();
        // Amerigo Priority
        amerigo_priority = source.readDouble();
        // Amerigo Hours
        amerigo_hours = source.createIntArray();
        // Amerigable
        amerigable = source.readInt() == 0 ? true : false;
        // Root icon
        root_icon = source.readString();
        // Root id
        root_id = source.readInt();
        // Root name
        root_name = source.readString();
        // Parent name
        parent_name = source.readString();
        // Source insieme alla quale mostriamo l'anteprima
        source_preview = source.readString();
        // Local tip
        local_tip_content = source.readString();
        local_tip_user = source.readString();
        local_tip_avatar = source.readString();
        // Reminders
        reminders = source.readInt() == 0 ? true : false;
        // Eventi
        has_events = source.readInt() == 0 ? true : false;
        Log.d(TAG, "fine lettura da parcel");
    }

    /**
     * Verifica se l'ItemChildren contiene un reminder o no
     * @return Boolean sulla presenza di un reminder
     */
    public boolean getReminders() {
        return reminders;
    }

    /**
     * Verifica se l'ItemChildren contiene un evento o no
     * @return Boolean sulla presenza di un evento
     */
    public boolean hasEvents() {
        return has_events;
    }

    /**
     * Restituisce la lista di ItemChildren di un ItemChildren
     * @return Lista di ItemChildren
     */
    public List<ItemChildren> getItemChildren() {
        return itemChildren;
    }

    /**
     * Setta la lista di ItemChildren di un ItemChildren
     * @param itemChildren Lista di ItemChildren da settare
     */
    public void setItemChildren(List<ItemChildren> itemChildren) {
        this.itemChildren = itemChildren;
    }

    /**
     * Restituisce l'ID di un ItemChildren
     * @return ID di un ItemChildren
     */
    public int getId() {
        // The id is a short widened to int. Values coming from the database and from the Parcel
        // are cast to short, so ids must stay within -32768 to 32767. For example, 40000 would
        // read back as -25536.
        return id;
    }

    /**
     * Setta l'ID di un ItemChildren
     * @param id ID di un ItemChildren
     */
    public void setId(short id) {
        this.id = id;
    }

    /**
     * Recupera il titolo di un ItemChildren
     * @return TItolo di un ItemChildren
     */
    public String getTitle() {
        return name;
    }

    /**
     * Setta il titolo di un ItemChildren
     * @param name Titolo di un ItemChildren
     */
    public void setTitle(String name) {
        this.name = name;
    }

    /**
     * Recupera il contenuto di un ItemChildren
     * @return Contenuto ItemChildren
     */
    public String getContent() {
        return content;
    }

    /**
     * Setta il contenuto di un ItemChildren
     * @param content Contenuto dell'ItemChildren
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Recupera l'immagine di anteprima dell'ItemChildren
     * @return Immagine di anteprima dell'ItemChildren
     */
    public String getThumbnail() {
        return icon;
    }

    /**
     * Setta l'immagine di anteprima di un ItemChildren
     * @param thumbnail Immagine di anteprima di un ItemChildren
     */
    public void setThumbnail(String thumbnail) {
        this.icon = thumbnail;
    }

    /**
     * Restituisce l'id del parent di un ItemChildren
     * @return ID del parent di un ItemChildren
     */
    public int getParentId() {
        return parent_id;
    }

    /**
     * Setta l'id del parent di un ItemChildren
     * @param parentId ID del parent di un ItemChildren
     */
    public void setParentId(int parentId) {
        this.parent_id = parentId;
    }

    /**
     * Recupera i campi extra dell'ItemChildren
     * @return Campi extra dell'ItemChildren
     */
    public ExtraFields getExtraFields() {
        return extra_fields;
    }

    /**
     * Setta i campi extra dell'ItemChildren
     * @param extraFields Campi extra da settare
     */
    public void setExtraFields(ExtraFields extraFields) {
        this.extra_fields = extraFields;
    }

    /**
     * Recupera il titolo della label sulla mappa dell'ItemChildren
     * @return Titolo della label sulla mappa dell'ItemChildren
     */
    public String getLabelTitle() {
        return name;
    }

    /**
     * Setta il titolo della label sulla mappa dell'ItemChildren
     * @param labelTitle Titolo della label sulla mappa dell'ItemChildren
     */
    public void setLabelTitle(String labelTitle) {
        this.label_title = labelTitle;
    }

    /**
     * Recupera il sottotitolo della label sulla mappa dell'ItemChildren
     * @return Sottotitolo della label sulla mappa dell'ItemChildren
     */
    public String getLabelSubtitle() {
        return label_subtitle;
    }

    /**
     * Setta il sottotitolo della label sulla mappa dell'ItemChildren
     * @param labelSubtitle Sottotitolo della label sulla mappa dell'ItemChildren
     */
    public void setLabelSubtitle(String labelSubtitle) {
        this.label_subtitle = labelSubtitle;
    }

    /**
     * Recupera l'elenco di giorni speciali di un ItemChildren
     * @return Elenco di giorni speciali di un ItemChildren
     */
    public List<SpecialDays> getSpecialDays() {
        return special_days;
    }

    /**
     * Setta l'elenco di giorni speciali di un ItemChildren
     * @param specialDays Giorni speciali da settare
     */
    public void setSpecialDays(List<SpecialDays> specialDays) {
        this.special_days = specialDays;
    }

    /**
     * Recupera l'elenco di periodi di apertura di un ItemChildren
     * @return Elenco di periodi di apertura di un ItemChildren
     */
    public List<OpeningPeriod> getOpeningPeriod() {
        return opening_periods;
    }

    /**
     * Setta l'elenco di periodi di apertura di un ItemChildren
     * @param openingPeriod Elenco di periodi di apertura di un ItemChildren
     */
    public void setOpeningPeriod(List<OpeningPeriod> openingPeriod) {
        this.opening_periods = openingPeriod;
    }

    /**
     * Recupera flag indicante se l'ItemChildren e' una foglia o no
     * @return TRUE se l'ItemChildren e' una foglia, FALSE altrimenti
     */
    public boolean getLeaf() {
        return leaf;
    }

    /**
     * Indica se l'ItemChildren e' una foglia o no
     * @param leaf TRUE se l'ItemChildren e' una foglia, FALSE altrimenti
     */
    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * Recupera la descrizione dell'ItemChildren
     * @return Descrizione dell'ItemChildren
     */
    public String getDescription() {
        return description;
    }

    /**
     * Setta la descrizione dell'ItemChildren
     * @param description Descrizione dell'ItemChildren
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Recupera l'indirizzo dell'ItemChildren
     * @return Indirizzo dell'ItemChildren
     */
    public String getAddress() {
        return address;
    }

    /**
     * Setta l'indirizzo dell'ItemChildren
     * @param address Indirizzo dell'ItemChildren
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Recupera l'immagine dell'ItemChildren
     * @return Immagine dell'ItemChildren
     */
    public String getImage() {
        return image;
    }

    /**
     * Setta l'immagine dell'ItemChildren
     * @param image Immagine dell'ItemChildren
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Indica se l'ItemChildren e' sponsorizzato o no
     * @return TRUE se l'ItemChildren e' sponsorizzato, FALSE altrimenti
     */
    public boolean getSponsored() {
        return sponsored;
    }

    /**
     * Setta se l'ItemChildren e' sponsorizzato o no
     * @param sponsored TRUE se l'ItemChildren e' sponsorizzato, FALSE altrimenti
     */
    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    /**
     * Recupera la ricoprenza dell'ItemChildren
     * @return Ricoprenza dell'ItemChildren
     */
    public char getRank() {
        return rank;
    }

    /**
     * Setta la ricoprenza dell'ItemChildren
     * @param rank Ricoprenza dell'ItemChildren
     */
    public void setRank(char rank) {
        this.rank = rank;
    }

    /**
     * Recupera il colore di un ItemChildren nel db
     * @return Colore in int di un ItemChildren
     */
    public int getColor() {
        return color_int;
    }

    /**
     * Setta il colore dell'ItemChildren
     * @param color Colore dell'ItemChildren
     */
    public void setColor(int color) {
        this.color_int = color;
    }

    /**
     * Recupera l'immagine da usare come marker per l'ItemChildren
     * @return Immagine da usare come marker per l'ItemChildren, NULL altrimenti
     */
    public String getMarkerImage() {
        return marker_image;
    }

    /**
     * Setta l'immagine da usare come marker per l'ItemChildren
     * @param markerImage Immagine del marker per l'ItemChildren
     */
    public void setMarkerImage(String markerImage) {
        this.marker_image = markerImage;
    }

    /**
     * Recupera il tipo di ItemChildren: ItemChildren, ItemChildren padre, ItemChildren foglia o ItemChildren itinerario
     * @return Tipo di ItemChildren
     */
    public CategoryItemChildren getCatType() {
        // Throws IllegalArgumentException when cat_type is null or not one of the enum values. The
        // isRoot-style checks below return false in that case instead.
        return CategoryItemChildren.getEnum(cat_type);
    }

    /**
     * Setta il tipo di ItemChildren
     * @param catType Tipo di ItemChildren
     */
    public void setCatType(String catType) {
        this.cat_type = catType;
    }

    /**
     * Setta il gruppo dell'ItemChildren
     * @param group Gruppo dell'ItemChildren
     */
    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Recupera il gruppo dell'ItemChildren
     * @return Gruppo dell'ItemChildren
     */
    public int getGroup() {
        return this.group;
    }

    /**
     * Setta l'itinerario dell'ItemChildren
     * @param itinerary Itinerario dell'ItemChildren
     */
    public void setItinerary(int[] itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * Recupera l'itinerario dell'ItemChildren
     * @return Itinerario dell'ItemChildren
     */
    public int[] getItinerary() {
        return this.itinerary;
    }

    /**
     * Setta la priorita' Amerigo
     * @param amerigoPriority Priorita' Amerigo
     */
    public void setAmerigoPriority(double amerigoPriority) {
        this.amerigo_priority = amerigoPriority;
    }

    /**
     * Restituisce la priorita' Amerigo
     * @return Priorita' Amerigo
     */
    public double getAmerigoPriority() {
        return this.amerigo_priority;
    }

    public void setAmerigoHours(int[] amerigoHours) {
        this.amerigo_hours = amerigoHours;
    }

    public int[] getAmerigoHours() {
        return amerigo_hours;
    }

    public void setAmerigable(boolean amerigable) {
        this.amerigable = amerigable;
    }

    public boolean getAmerigable() {
        return amerigable;
    }

    public String getRootIcon() {
        return this.root_icon;
    }

    public void setRootIcon(String rootIcon) {
        this.root_icon = rootIcon;
    }

    public int getRootId() {
        return this.root_id;
    }

    public void setRootId(int rootId) {
        this.root_id = rootId;
    }

    public String getRootName() {
        return this.root_name;
    }

    public void setRootName(String rootName) {
        this.root_name = rootName;
    }

    public String getParentName() {
        return this.parent_name;
    }

    public void setParentName(String parentName) {
        this.parent_name = parentName;
    }

    /**
     * Recupera la source per mostrare l'anteprima non esplicita
     * @return Source per mostrare l'anteprima non esplicita
     */
    public String getSourcePreview() {
        return this.source_preview;
    }

    /**
     * Setta la source per mostrare l'anteprima non esplicita
     * @param sourcePreview Source per mostrare l'anteprima non esplicita
     */
    public void setSourcePreview(String sourcePreview) {
        this.source_preview = sourcePreview;
    }

    /**
     * Recupera il contenuto del parere di experience block
     * @return Contenuto del parere di experience block
     */
    public String getLocal_tip_content() {
        return local_tip_content;
    }

    /**
     * Setta il contenuto del parere di experience block
     * @param local_tip_content Contenuto del parere di experience block
     */
    public void setLocal_tip_content(String local_tip_content) {
        this.local_tip_content = local_tip_content;
    }

    /**
     * Verica se e' stato impostato o meno il contenuto del parere di experience block
     * @return Boolean sulla presenza del contenuto del parere di experience block
     */
    public boolean hasLocal_tip_content() {
        // Null and zero length both count as absent, and the same applies to the user and avatar
        // checks below.
        return (local_tip_content != null && local_tip_content.length() > 0 ? true : false);
    }

    /**
     * Recupera l'utente del parere di experience block
     * @return User del parere di experience block
     */
    public String getLocal_tip_user() {
        return this.local_tip_user;
    }

    /**
     * Setta l'utente del parere di experience block
     * @param local_tip_user User del parere di experience block
     */
    public void setLocal_tip_user(String local_tip_user) {
        this.local_tip_user = local_tip_user;
    }

    /**
     * Verica se l'utente del parere di experience block e' stato impostato o meno
     * @return Boolean sulla presenza dell'utente del parere di experience block
     */
    public boolean hasLocal_tip_user() {
        return (local_tip_user != null && local_tip_user.length() > 0 ? true : false);
    }

    /**
     * Recupera l'avatar dell'utente del parere di experience block
     * @return Avatar dell'utente del parere di experience block
     */
    public String getLocal_tip_avatar() {
        return this.local_tip_avatar;
    }

    /**
     * Setta l'avatar dell'utente del parere di experience block
     * @param local_tip_avatar Avatar dell'utente del parere di experience block
     */
    public void setLocal_tip_avatar(String local_tip_avatar) {
        this.local_tip_avatar = local_tip_avatar;
    }

    /**
     * Verica se e' presente l'avatar dell'utente del parere di experience block
     * @return Boolean sulla presenza dell'avatar dell'utente del parere di experience block
     */
    public boolean hasLocal_tip_avatar() {
        return (local_tip_avatar != null && local_tip_avatar.length() > 0 ? true : false);
    }

    /**
     * Indica se l'ItemChildren ha o meno una source preview
     * @return TRUE se l'ItemChildren ha una source preview, FALSE altrimenti
     */
    public boolean hasSourcePreview() {
        // Only null counts as absent. An empty string counts as a preview and is bound as such at
        // position 57.
        return (source_preview == null ? false : true);
    }

    /**
     * Indica se l'ItemChildren ha o meno degli ItemChildren figli
     * @return TRUE se l'ItemChildren ha ItemChildren figli, FALSE altrimenti
     */
    public boolean hasItemChildren() {
        // Looks at the loaded list, whereas hasChildren() looks at the stored count; the two
        // disagree when the children were never loaded.
        return ((itemChildren == null || itemChildren.size() == 0) ? false : true);
    }

    /**
     * Indica se l'ItemChildren ha o meno un lista di periodi di apertura
     * @return TRUE se l'ItemChildren ha un lista di periodi di apertura, FALSE altrimenti
     */
    public boolean hasOpeningPeriod() {
        return ((opening_periods == null || opening_periods.size() == 0) ? false : true);
    }

    /**
     * Indica se l'ItemChildren ha o meno una lista di giorni speciali
     * @return TRUE se l'ItemChildren ha un lista di giorni speciali, FALSE altrimenti
     */
    public boolean hasSpecialDays() {
        return ((special_days == null || special_days.size() == 0) ? false : true);
    }

    /**
     * Indica se l'ItemChildren ha o meno un lista di campi extra
     * @return TRUE se l'ItemChildren ha un lista di campi extra, FALSE altrimenti
     */
    public boolean hasExtraFields() {
        return (extra_fields == null ? false : true);
    }

    /**
     * Indica se l'immagine della thumb dell'ItemChildren e' stata impostata o no
     * @return TRUE se c'e' l'immagine della thumbnail dell'ItemChildren, FALSE altrimenti
     */
    public boolean hasThumbnail() {
        return (icon != null && icon.length() > 0 ? true : false);
    }

    /**
     * Indica se il titolo dell'ItemChildren è stato impostato o no
     * @return TRUE se c'e' il titolo dell'ItemChildren, FALSE altrimenti
     */
    public boolean hasTitle() {
        return (name != null && name.length() > 0 ? true : false);
    }

    /**
     * Indica se l'indirizzo dell'ItemChildren e' stato impostato o no
     * @return TRUE se c'e' l'indirizzo dell'ItemChildren, FALSE altrimenti
     */
    public boolean hasAddress() {
        return (address != null && address.length() > 0 ? true : false);
    }

    /**
     * Indica se il contenuto dell'ItemChildren e' stato impostato o no
     * @return TRUE se c'e' il contenuto dell'ItemChildren, FALSE altrimenti
     */
    public boolean hasContent() {
        return (content != null && content.length() > 0 ? true : false);
    }

    /**
     * Indica se il titolo della label da mostrare sulla mappa per l'ItemChildren ha un titoo
     * @return TRUE se il titolo ha un valore, FALSE altrimenti
     */
    public boolean hasLabelTitle() {
        return (name != null && name.length() > 0 ? true : false);
    }

    /**
     * Indica se il sottotitolo della label da mostrare sulla mappa per l'ItemChildren ha un titoo
     * @return TRUE se il sottotitolo ha un valore, FALSE altrimenti
     */
    public boolean hasLabelSubtitle() {
        return (label_subtitle != null && label_subtitle.length() > 0 ? true : false);
    }

    /**
     * Indica se l' ItemChildren ha un'immagine marker o no
     * @return TRUE se l'ItemChildren ha un'immagine marker, FALSE altrimenti
     */
    public boolean hasMarkerImage() {
        return (marker_image != null && marker_image.length() > 0 ? true : false);
    }

    /**
     * Indica se l'itinerario dell'ItemChildren e' impostato o no
     * @return TRUE se e' impostato l'itinerario, FALSE altrimenti
     */
    public boolean hasItinerary() {
        return (itinerary != null && itinerary.length > 0 ? true : false);
    }

    /**
     * Indica se il campo amerigo_hours dell'ItemChildren e' impostato o no
     * @return TRUE se e' impostato amerigo_hours, FALSE altrimenti
     */
    public boolean hasAmerigoHours() {
        return (amerigo_hours != null && amerigo_hours.length > 0 ? true : false);
    }

    /**
     * Indica se l'icona root e' impostata o no
     * @return TRUE se e' impostata root_icon, FALSE altrimenti
     */
    public boolean hasRootIcon() {
        return (root_icon != null && root_icon.length() > 0 ? true : false);
    }

    /**
     * Indica se il nome della root e' impostato o no
     * @return TRUE se e' impostato root_name, FALSE altrimenti
     */
    public boolean hasRootName() {
        return (root_name != null && root_name.length() > 0 ? true : false);
    }

    /**
     * Indica se il nome del parent e' impostato o no
     * @return TRUE se e' impostato parent_name, FALSE altrimenti
     */
    public boolean hasParentName() {
        return (parent_name != null && parent_name.length() > 0 ? true : false);
    }


    /**
     * Restituisce la distanza della posizione corrente all'ItemChildren
     * @return Distanza in metri della posizione corrente dall'ItemChildren
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Setta la distanza della posizione corrente all'ItemChildren
     * @param distance Distanza in metri della posizione corrente dall'ItemChildren
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Verica se e' stata calcolata la distanza tra la posizione corrente e l'ItemChildren
     * @return TRUE se e' stata settata la fistanza tra la posizione corrente e l'ItemChildren, FALSE altrimenti
     */
    public boolean hasDistance() {
        // An exact comparison with the -1 value. Location.distanceTo never gives a negative
        // distance, so only an unset value matches.
        return (distance == NO_DISTANCE_DEFINED ? false : true);
    }

    /**
     * Indica se l'ItemChildren possede o meno dei figli
     * @return TRUE se possiede dei figli, FALSE altrimenti
     */
    public boolean hasChildren() {
        // Based on numberOfChildren from the NUMBER_OF_CHILDREN column, not on the loaded list.
        // Any non-zero value, negative included, counts as having children.
        return numberOfChildren == 0 ? false : true;
    }

    /**
     * Recupra il numero dei figli di un ItemChildren
     * @return Numero dei figli di un ItemChildren
     */
    public int getNumberOfChildren() {
        return this.numberOfChildren;
    }

    /**
     * Indica se l'ItemChildren e' collegato ad almeno una source
     * @return TRUE se l'ItemChildren e' collegato ad almeno una source, FALSE altrimenti
     */
    public boolean hasSources() {
        return (sources == null || sources.size() == 0) ? false : true;
    }

    /**
     * Recupera la lista dei source associati a un ItemChildren
     * @return Sources associati all'ItemChildren
     */
    public List<Source> getSources() {
        return sources;
    }

    /**
     * Setta le sources associati a un ItemChildren
     * @param sources Sources associati all'ItemChildren
     */
    public void setSources(List<Source> sources) {
        this.sources = sources;
    }

    /**
     * Verifica che l'ItemChildren sia una foglia o no
     * @return TRUE se l'ItemChildren e' una foglia, FALSE altrimenti
     */
    public boolean isLeaf() {
        return leaf;
    }

    /**
     * Indica se un ItemChildren e' sponsorizzato o no
     * @return TRUE se l'ItemChildren e' sponsorizzato, FALSE altrimenti
     */
    public boolean isSponsored() {
        return sponsored;
    }

    /**
     * Indica se un ItemChildren e' un cliente paying o no
     * @return TRUE se l'ItemChildren e' un cliente paying, FALSE altrimenti
     */
    public boolean isPaying() {
        return paying_customer;
    }

    /**
     * Indica se l'ItemChildren ha o meno la descrizione impostata
     * @return TRUE se l'ItemChildren ha la descrizione impostata, FALSE altrimenti
     */
    public boolean hasDescription() {
        return (description != null && description.length() > 0 ? true : false);
    }

    /**
     * Indica se l'ItemChildren ha o meno l'immagine impostata
     * @return TRUE se l'ItemChildren ha l'immagine impostata, FALSE altrimenti
     */
    public boolean hasImage() {
        return (image != null && image.length() > 0 ? true : false);
    }

    /**
     * Indica se la ricoprenza di un ItemChildren e' A o no
     * @return TRUE se la ricoprenza di un ItemChildren e' A, FALSE altrimenti
     */
    public boolean isRankA() {
        return (rank == RANK_A ? true : false);
    }

    /**
     * Indica se la ricoprenza di un ItemChildren e' B o no
     * @return TRUE se la ricoprenza di un ItemChildren e' B, FALSE altrimenti
     */
    public boolean isRankB() {
        return (rank == RANK_B ? true : false);
    }

    /**
     * Indica se la tipologia di un ItemChildren e' uguale a CATEGORY_ROOT
     * @return TRUE se la tipologia di un ItemChildren e' uguale a CATEGORY_ROOT, FALSE altrimenti
     */
    public boolean isRoot() {
        // Unlike getEnum, this comparison is case-sensitive. With "ROOT", getCatType() returns
        // CATEGORY_ROOT while isRoot() returns false.
        return (cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_ROOT.toString()));
    }

    /**
     * Indica se la tipologia di un ItemChildren e' uguale a CATEGORY_BRANCH
     * @return TRUE se la tipologia di un ItemChildren e' uguale a CATEGORY_BRANCH, FALSE altrimenti
     */
    public boolean isBranch() {
        return (cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_BRANCH.toString()));
    }

    /**
     * Indica se la tipologia di un ItemChildren e' uguale a CATEGORY_ITINERARY
     * @return TRUE se la tipologia di un ItemChildren e' uguale a CATEGORY_ITINERARY, FALSE altrimenti
     */
    public boolean isItinerary() {
        return (cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_ITINERARY.toString()));
    }

    /**
     * Indica se la tipologia di un ItemChildren e' uguale a CATEGORY_BROWSER
     * @return TRUE se la tipologia di un ItemChildren e' uguale a CATEGORY_BROWSER, FALSE altrimenti
     */
    public boolean isBrowser() {
        return (cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_BROWSER.toString()));
    }

    /**
     * Indica se la tipologia di un ItemChildren e' uguale a CATEGORY_TEXT_LEAF
     * @return TRUE se la tipologia di un ItemChildren e' uguale a CATEGORY_TEXT_LEAF, FALSE altrimenti
     */
    public boolean isTextLeaf() {
        return (cat_type != null && cat_type.equals(CategoryItemChildren.CATEGORY_TEXT_LEAF.toString()));
    }

    /**
     * Indica se un ItemChildren e' amerigabile o no
     * @return TRUE se l'ItemChildren e' amerigabile, FALSE altrimenti
     */
    public boolean isAmerigable() {
        return amerigable;
    }

    /**
     * Verifica se l'ItemChildren ha una posizione geografica od meno
     * @return TRUE se l'ItemChildren ha una posizione geografica, FALSE altrimenti
     */
    public boolean hasPosition() {
        // Requires extra fields, so items read from rows whose HAS_EXTRA_FIELDS is 0 never have a
        // position.
        return (this.hasExtraFields() && this.getExtraFields().hasLatitudineLongitudine());
    }

    /**
     * Ordina una lista di ItemChildren in base alla distanza di ogni ItemChildren dalla posizione dell'utente
     * @param ites Lista di ItemChildren da ordinare
     * @param center Indica la posizione utente
     * @return Lista di ItemChildren ordinata
     */
    public static List<ItemChildren> orderItemChildrenByPosition(List<ItemChildren> ites, Location center) {
        // DistanceComparator is an inner class, so an enclosing ItemChildren instance is needed to
        // create it; the new object serves only that purpose. The list is sorted in place and the
        // same list is returned, so it must be modifiable.
        Collections.sort(ites, (new ItemChildren()).new DistanceComparator(center));
        return ites;
    }

    /**
     * Indica se l'ItemChildren e' speciale oppure no
     * @return TRUE se l'ItemChildren e' speciale, FALSE altrimenti
     */
    public boolean isSpecialItemChildren() {
        // True when the description contains both '[' and ']' anywhere, e.g. "see [map]". The SQL
        // filter in searchByKeyword only excludes descriptions that begin with '[' and end with
        // ']'.
        return ((hasDescription() && description.contains("[")) && (hasDescription() && description.contains("]")));
    }

    /**
     * Verifica che l'ora corrente sia nelle fascia oraria dell'ItemChildren
     * @param currentHour Ora corrente
     * @return TRUE se l'ora corrente e' nelle fasce orarie impostate per l'ItemChildren, FALSE altrimenti
     */
    public boolean isInAmerigoHours(int currentHour) {
        // Matches the listed hours exactly: with {8, 9, 18}, 9 is in range and 10 is not. With no
        // hours listed, the item is never in range.
        if (hasAmerigoHours()) {
            for (int hour : amerigo_hours) {
                if (hour == currentHour)
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Indica se l'ItemChildren e' aperto o no nell'ora corrente
     * @param context  Context
     * @return TRUE se l'ItemChildren e' aperto, FALSE altrimenti
     */
    public boolean isOpen(Context context) {
        // Order matters: today's special day is checked before the regular weekly periods. If the
        // special day has a slot still to come, nextOpeningHour is set and the item counts as
        // closed. If it has no slot now or later, nextOpeningHour stays null and the check falls
        // through to the periods.
        if (hasSpecialDays()) {
            if (checkSpecialDays(context))
                return true;
            else
                if (nextOpeningHour != null) {
                    // nextOpeningHour is non-null here when checkSpecialDays recorded a later
                    // slot, or when it was already set before the call. getStatus clears it first
                    // for this reason.
                    return false;
                }
        }
        if (hasOpeningPeriod())
            return checkOpeningPeriods(context);
        // With neither special days nor opening periods, the item counts as open.
        return true;
    }

    /**
     * Recupera la posizione geografica di un ItemChildren
     * @return Posizione geografica di un ItemChildren
     */
    public Location getLocation() {
        // Returns null when the item has no latitude and longitude.
        Location to = null;

        if (hasExtraFields() && extra_fields.hasLatitudineLongitudine()) {
            try {
                // latLon is expected as "latitude,longitude", e.g. "45.07,7.68" gives latitude
                // 45.07 and longitude 7.68. Only NumberFormatException is caught.
                String[] lats = extra_fields.getLatLon().split(",");
                to = new Location("to");
                to.setLatitude(Double.parseDouble(lats[0]));
                to.setLongitude(Double.parseDouble(lats[1]));
            } catch (NumberFormatException e) {
                Log.e(TAG, "Errore parsing LatLong: " + extra_fields.getLatLon());
            }
        }
        return to;
    }

    /**
     * Recupera lo status relativo allo stato di apertura dell'ItemChildren
     * @param context  Context
     * @return short status
     */
    public short getStatus(Context context) {
        // Evaluation order: with no opening periods the result is PERIOD_NOT_AVAILABLE, even when
        // special days exist. A stored non-zero status is returned as is, without looking at the
        // clock. Otherwise the status is worked out now from the current time.
        short status = STATUS_NOT_DEFINED;
        if (!hasOpeningPeriod()) {
            status = PERIOD_NOT_AVAILABLE;
        } else if (this.status != STATUS_NOT_DEFINED) {
            // A non-zero stored status arrives only through the Parcel constructor. The
            // no-argument constructor, and therefore extractFromCursor, leaves it at
            // STATUS_NOT_DEFINED.
            status = this.status;
        } else {
            // Cleared first because checkOpeningHours records the next opening only while
            // nextOpeningHour is null. A value left over from an earlier call would block that
            // update, and would also be taken as a later opening by the checks that follow.
            nextOpeningHour = null;
            if (isOpen(context)) {
                status = OPEN;
            } else if (nextOpeningHour == null && !isOpeningToday(context)) {
                //se non si trova un orario successino significa oggi non si apre piu'
                status = CLOSED;
            } else {
                // Reached when a later opening is known, recorded either by isOpen or by
                // isOpeningToday, which also fills nextOpeningHour. Because of the &&,
                // isOpeningToday runs only when isOpen recorded nothing.
                status = OPENING_AT;
            }
        }
        return status;
    }


    /**
     * Ricavare la prossima ora a cui un ItemChildren aprira'
     * @return Ora di apertura in formato HH:MM dellì'ItemChildren
     */
    public String getNextOpeningHour() {
        return nextOpeningHour;
    }



    /**
     * Looks only at the first opening period whose isCurrentPeriod is true, and only at today's
     * weekday within it. Returns true and sets nextOpeningHour to the first slot whose isComing is
     * true. Requires opening_periods to be non-null; getStatus calls it only after
     * hasOpeningPeriod.
     */
    public boolean isOpeningToday(Context context){
        /*
         * Si e' al di fuori del periodo, vediamo se si apre oggi e se deve ancora aprire
         */

        /* Giorno corrente */
        DateTimeUtils.getInstance(context);
        int currentDay = DateTimeUtils.getCurrentDayOfWeek();

        Log.d(TAG, "NAME: " + name);
        /* Selezione del periodo corrente */
        for (OpeningPeriod ope : opening_periods) {
            if (ope.isCurrentPeriod(context)) {
                Log.d(TAG, "PERIODO CORRENTE: " + ope.getName());

                List<WeekDays> wds = ope.getWeekDays();

                /* Verifica orario a partire dal giorno corrente */
                for (WeekDays wd : wds) {
                    if (wd.getWeekDay() == currentDay) {
                        Log.d(TAG, "Giorno corrente: " + wd.getWeekDay());
                        /* E' nel periodo - Verifica se ha già aperto oppure deve aprire piu' tardi */
                        for (OpeningHours oh : wd.getOpeningHours()) {
                            if (oh.isComing(context)) {
                                /* Deve ancora aprire */
                                nextOpeningHour = oh.getOpeningTime();
                                return true;
                            }

                        }
                    }
                }
                // A current period decides on its own: if it has no slot still to come today,
                // later periods are not consulted.
                return false;
            }
        }



        return false;
    }

    /**
     * Recupera il periodo corrente di un ItemChildren
     * @param context Context
     * @return Periodo di apertura corrente di un ItemChildren
     */
    public OpeningPeriod getCurrentPeriod(Context context) {
        // Returns the first period that isCurrentPeriod accepts, or null when none is current or
        // there are no periods.
        if (hasOpeningPeriod()) {
            for (OpeningPeriod ope : opening_periods)
                if (ope.isCurrentPeriod(context))
                    return ope;
        }
        return null;
    }




    /**
     * Attraverso questo metodo si effettua il controllo sui giorni speciali di un ItemChildren, in quanto il primo
     * controllo da effettuare per calcolare lo stato di apertura dell'ItemChildren
     * @param context  Context
     * @return TRUE se l'ItemChildren e' aperto, FALSE altrimenti
     */
    private boolean checkSpecialDays(Context context) {
        /* Data corrente */
        DateTimeUtils.getInstance(context);
        // Builds the key compared with SpecialDays.getDate(): the year, the month as DateTimeUtils
        // returns it without padding, and the day padded to two digits, joined by '/'. A day of 5
        // becomes "05", while the month is never padded. The comparison is a plain equals, so both
        // sides must use exactly this layout.
        String currentDate;
        StringBuilder date = new StringBuilder();
        date.append(DateTimeUtils.getCurrentYear()).append("/").append(DateTimeUtils.getCurrentMonth()).append("/");
        if (DateTimeUtils.getCurrentDay() < 10)
            date.append("0");
        currentDate = date.append(DateTimeUtils.getCurrentDay()).toString();

        for (SpecialDays sp : special_days) {
            // The first special day with a matching date wins; a later entry for the same date is
            // never reached.
            if (sp.getDate().equals(currentDate)) {
                Log.d(TAG, "Siamo in un giorno speciale");
                return checkOpeningHours(sp.getOpeningHours(), context);
            }
        }
        return false;
    }

    /**
     * Controlla i diversi periodi per verificare in quale si trova la data corrente
     * @param context  Context
     * @return TRUE se e' trovato un periodo e al suo interno abbiamo un'ora di apertura, FALSE altrimenti
     */
    private boolean checkOpeningPeriods(Context context) {
        /* Selezione del periodo corrente */
        for (OpeningPeriod ope : opening_periods)
            if (ope.isCurrentPeriod(context))
                return checkWeekDays(ope, context);
        return false;
    }

    /**
     * Attraverso l'oggetto periodo recupera le ora di apertura del giorno corrente dell'ItemChildren
     * @param period Periodo di riferimento
     * @param context  Context
     * @return Boolean se l'ItemChildren e' aperto in quel momento dato un giorno
     */
    private boolean checkWeekDays(OpeningPeriod period, Context context) {
        // A period with no weekdays counts as open at any time on any of its days.
        if (period.hasWeekDays()) {
            /* Giorno corrente */
            DateTimeUtils.getInstance(context);
            int currentDay = DateTimeUtils.getCurrentDayOfWeek();

            /* Verifica orario a partire dal giorno corrente */
            for (WeekDays wd : period.getWeekDays()) {
                if (wd.getWeekDay() == currentDay) {
                    // The first weekday entry matching today decides; a later duplicate for the
                    // same day is never checked.
                    return checkOpeningHours(wd.getOpeningHours(), context);
                }
            }
            // Weekdays are listed but today is not among them, so the item is closed.
            return false;
        }
        return true;
    }

    /**
     * Controlla la fascia oraria corrente in base all'ora attuale
     * @param oHoursList Fascia oraria su cui controllare
     * @param context  Context
     * @return Boolean se e' impostata una fascia oraria per l'ora corrente
     */
    private boolean checkOpeningHours(List<OpeningHours> oHoursList, Context context) {
        // A null list counts as closed. The loop relies on slots being in time order. It returns
        // true at the first slot containing the current time, and false at the first slot still to
        // come, so any slot listed after a coming one is never examined.
        if (oHoursList != null) {
            int hour = 0;
            int minute = 0;

            /* Verifica orario */
            for (OpeningHours oh : oHoursList) {

                if (oh.isInOpeningHours(context)) {
                    /* E' nel periodo di apertura */
                    return true;
                }

                if (oh.isComing(context)) {
                    /* Deve ancora aprire */
                    if (nextOpeningHour == null) {
                        // niente orario prossima apertura -> setta orario prossima apertura
                        hour = oh.getOpeningHour();
                        minute = oh.getOpeningMinute();
                        nextOpeningHour = oh.getOpeningTime();
                        // The first coming slot is recorded only when no next opening is known
                        // yet; an existing nextOpeningHour is kept.
                        return false;
                    }
                    if (hour > oh.getOpeningHour() || hour == oh.getOpeningHour() && minute > oh.getOpeningMinute()) {
                        // nuovo orario piu' vicino -> setta orario prossima apertura
                        hour = oh.getOpeningHour();
                        minute = oh.getOpeningMinute();
                        nextOpeningHour = oh.getOpeningTime();
                    }
                    return false;
                }
            }
        }
        /* Non ci si trova in un orario in cui e' aperto */
        return false;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Seleziona i valori interessati al parcel e li scrive
     * @param dest Parcel di destinazione
     * @param flags Flags del parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ItemChildren
        Bundle itemChildrenBundle = new Bundle();
        // Each list goes into its own Bundle. The casts need ArrayList instances or null; any
        // other List implementation throws ClassCastException here. The child list is written
        // recursively, so the whole subtree travels with this item.
        itemChildrenBundle.putParcelableArrayList("itemChildren", (ArrayList<ItemChildren>) itemChildren);
        dest.writeBundle(itemChildrenBundle);
        // ID
        dest.writeInt(id); // id -> int
        // Titolo
        dest.writeString(name); // name -> String
        // Descrizione
        dest.writeString(description); // description -> String
        // Icona
        dest.writeString(icon); // icon -> String
        // Indirizzo
        dest.writeString(address);
        // Parent id
        dest.writeInt(parent_id); // parent_id -> int
        // Extra fields
        Bundle extraFieldsBundle = new Bundle();
        extraFieldsBundle.putParcelable(EXTRA_FIELDS_PARCEL, extra_fields);
        dest.writeBundle(extraFieldsBundle);
        // Label title
        dest.writeString(label_title); // label_title -> String
        // Label subtitle
        dest.writeString(label_subtitle); // label_subtitle -> String
        // Bool foglia (0 indica true)
        dest.writeInt(leaf ? 0 : 1); // leaf -> boolean
        // Contenuto
        dest.writeString(content); // content -> String
        // Path immagine
        dest.writeString(image); // image -> String
        // Sponsorizzato
        dest.writeInt(sponsored ? 0 : 1); // sponsored -> boolean
        // Pagante
        dest.writeInt(paying_customer ? 0 : 1); // paying_customer -> boolean
        // Rank
        dest.writeCharArray(new char[] {rank}); // rank -> char[]
        // Color
        dest.writeString(color); // color -> String
        dest.writeInt(color_int); // color -> int
        // Immagine marker
        dest.writeString(marker_image); // marker_image -> String
        // Tipologia
        dest.writeString(cat_type);
        // Relativo al tipo di ItemChildren
        dest.writeInt(group);
        // Giorni speciali
        Bundle specialDaysBundle = new Bundle();
        specialDaysBundle.putParcelableArrayList(SPECIAL_DAYS_PARCEL, (ArrayList<SpecialDays>) special_days);
        dest.writeBundle(specialDaysBundle);
        // Periodi di apertura
        Bundle openingPeriodBundle = new Bundle();
        openingPeriodBundle.putParcelableArrayList(OPENING_PERIOD_PARCEL, (ArrayList<OpeningPeriod>) opening_periods);
        dest.writeBundle(openingPeriodBundle);
        // Order Position di ItemChildren a parita' di livello
        dest.writeInt(orderPos); // orderPol -> int
        // Status ItemChildren
        dest.writeInt(status); // status -> short
        // Prossima apertura
        dest.writeString(nextOpeningHour); // nextOpeningHour -> String
        // Numero figli
        dest.writeInt(numberOfChildren);
        // Sorgenti
        Bundle sourcesBundle = new Bundle();
        sourcesBundle.putParcelableArrayList(SOURCES_PARCEL, (ArrayList<Source>) sources);
        dest.writeBundle(sourcesBundle);
        // Attributi bool
        dest.writeInt(has_ExtraFields ? 0 : 1);
        // This is the same 0-for-true encoding that the Parcel constructor reads back.
        dest.writeInt(has_OpeningPeriods ? 0 : 1);
        dest.writeInt(has_SpecialDays ? 0 : 1);
        dest.writeInt(has_Sources ? 0 : 1);
        // Array per itinerario
        dest.writeIntArray(itinerary);
        // Amerigo Priority
        dest.writeDouble(amerigo_priority);
        // Amerigo Hours
        dest.writeIntArray(amerigo_hours);
        // Amerigable
        dest.writeInt(amerigable ? 0 : 1);
        // Root icon
        dest.writeString(root_icon);
        // Root id
        dest.writeInt(root_id);
        // Root name
        dest.writeString(root_name);
        // Parent name
        dest.writeString(parent_name);
        // Source insieme alla quale mostriamo l'anteprima
        dest.writeString(source_preview);
        // Local tip
        dest.writeString(local_tip_content);
        dest.writeString(local_tip_user);
        dest.writeString(local_tip_avatar);
        // Reminders
        dest.writeInt(reminders ? 0 : 1);
        // Eventi
        dest.writeInt(has_events ? 0 : 1);
    }

    /**
     * Metodo per la creazione di un Parcel
     */
    public static final Parcelable.Creator<ItemChildren> CREATOR = new Parcelable.Creator<ItemChildren>() {
        // Delegates to the Parcel constructor, which reads the fields in write order.
        public ItemChildren createFromParcel(Parcel source) {
            return new ItemChildren(source);
        }

        public ItemChildren[] newArray(int size) {
            return new ItemChildren[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("ItemChildren[");
        // NAME
        buf.append("NAME: ").append(name).append(", ");
        // DESCRIPTION
        buf.append("DESCRIPTION: ").append(description).append(", ");
        // LABEL_TITLE
        buf.append("LABEL_TITLE: ").append(label_title).append(", ");
        // LABEL_SUBTITLE
        buf.append("LABEL_SUBTITLE: ").append(label_subtitle).append(", ");
        // ADDRESS
        buf.append("ADDRESS: ").append(address).append(", ");
        // ID
        buf.append("ID: ").append(id).append(", ");
        // ICON
        buf.append("ICON: ").append(icon).append(", ");
        // ROOT_ICON
        buf.append("ROOT_ICON: ").append(root_icon).append(", ");
        // MARKER_IMAGE
        buf.append("MARKER_IMAGE: ").append(marker_image).append(", ");
        // IMAGE
        buf.append("IMAGE: ").append(image).append(", ");
        // CONTENT
        buf.append("CONTENT: ").append(content).append(", ");
        // NUMERO FIGLI
        buf.append("NUMERO FIGLI: ");
        // A null itemChildren means the children were never loaded, so "N.D." is printed instead
        // of a count.
        if (itemChildren == null) {
            buf.append("N.D.");
        } else {
            buf.append(itemChildren.size());
        }
        buf.append(", ");
        // LEAF
        buf.append("LEAF: ");
        if (leaf)
            buf.append("Sì");
        else
            buf.append("No");
        buf.append(", ");
        // SPONSORED
        buf.append("SPONSORED: ");
        if (sponsored)
            buf.append("Sì");
        else
            buf.append("No");
        // PAYING
        buf.append("PAYING: ");
        if (paying_customer)
            buf.append("Sì");
        else
            buf.append("No");
        // ITINERARY
        if (itinerary != null) {
            buf.append("ITINERARY [");
            int el = itinerary.length;
            for (int i = 0; i < el; i++) {
                buf.append(itinerary[i]);
                if (i != el - 1)
                    buf.append(", ");
            }
            buf.append("], ");
        }
        buf.append(", ");
        // SOURCES
        if (sources != null)
            buf.append("SOURCES: ").append(sources.toString()).append(",");
        // ORDER
        buf.append("ORDER: ").append(orderPos).append(", ");
        // RANK
        buf.append("RANK: ").append(String.valueOf(rank)).append(", ");
        // CAT_TYPE
        buf.append("CAT_TYPE: ").append(cat_type).append(", ");
        // GROUP
        buf.append("GROUP: ").append(group).append(", ");
        // COLOR
        buf.append("COLOR: ").append("0x").append(String.format("%06X", (0xFFFFFF & color_int))).append(", ");
        // PARENT ID
        buf.append("PARENT_ID: ").append(parent_id).append(", ");
        // ROOT ID
        buf.append("ROOT_ID: ").append(root_id).append(", ");
        // ROOT NAME
        buf.append("ROOT_NAME: ").append(root_name).append(", ");
        // PARENT NAME
        buf.append("PARENT_NAME: ").append(parent_name).append(", ");
        // SOURCE_PREVIEW
        buf.append("SOURCE_PREVIEW: ").append(source_preview).append(", ");
        // STATUS
        buf.append("STATUS: ");
        // Reads the stored status field, not getStatus(). getStatus computes its result locally
        // and never stores it in the field.
        switch (status) {
            case OPEN:
                buf.append("Aperto");
                break;
            case CLOSED:
                buf.append("Chiuso");
                break;
            case OPENING_AT:
                buf.append("Apre alle ").append(getNextOpeningHour());
                break;
            default:
                buf.append("N.D.");
                break;
        }
        buf.append(", ");

        buf.append("HAS_EXTRA_FIELDS: ").append(has_ExtraFields).append(",");
        if (hasExtraFields()) {
            buf.append(getExtraFields().toString()).append(", ");
        }
        if (hasOpeningPeriod()) {
            buf.append("HAS_OPENINGPERIODS: ").append(has_OpeningPeriods).append(", ");
            for (OpeningPeriod op : getOpeningPeriod()) {
                buf.append(op.toString()).append(", ");
            }
        }
        if (hasSpecialDays()) {
            buf.append("HAS_SPECIALDAYS: ").append(has_SpecialDays).append(", ");
            for (SpecialDays spd : getSpecialDays()) {
                buf.append(spd.toString());
            }
        }

        buf.append(", ");
        if (hasSources()) {
            buf.append("HAS_SOURCES: ").append(has_Sources).append(", ");
            for (Source s : getSources()) {
                buf.append(s.toString()).append(", ");
            }
        }

        buf.append(", ");
        buf.append("NUMERO FIGLI: ").append(numberOfChildren);
        buf.append(", ");
        buf.append("AMERIGO_PRIORITY: ").append(amerigo_priority);

        buf.append(", ");

        if (hasAmerigoHours()) {
            buf.append("AMERIGO_HOURS [");
            int el = amerigo_hours.length;
            for (int i = 0; i < el; i++) {
                buf.append(amerigo_hours[i]);
                if (i != el - 1)
                    buf.append(", ");
            }
            buf.append("], ");
        }
        buf.append(", ");
        buf.append("AMERIGABLE: ").append(amerigable);

        buf.append(", ");
        buf.append("LOCAL_TIP_CONTENT: ").append(local_tip_content).append(", ");
        buf.append("LOCAL_TIP_USER: ").append(local_tip_user).append(", ");
        buf.append("LOCAL_TIP_AVATAR: ").append(local_tip_avatar);
        buf.append("]");

        return buf.toString();
    }

    /**
     * Stampa una lista di ItemChildren in logcat
     * @param ites Lista di ItemChildren da stampare
     */
    public static void printListItemChildren(List<ItemChildren> ites) {
        if (ites != null && ites.size() > 0) {
            for (ItemChildren ite : ites) {
                Log.d(TAG, ite.toString());
                // hasChildren() uses the count while the list may still be null; the null check at
                // the top of this method covers that case.
                if (ite.hasChildren()) {
                    printListItemChildren(ite.getItemChildren());
                }
            }
        }
    }

    /**
     * Recupera l'ordine interno alla cartella dell'ItemChildren
     * @return Ordine interno alla cartella dell'ItemChildren
     */
    public int getOrderInBrothers() {
        return orderPos;
    }


    /**
     * Reads extra_fields without a null check, so it must be set before this is called. It also
     * overwrites color_int by parsing color.
     */
    @Override
    protected ContentValues fromDBObjectToContentValues() {
        ContentValues cv = new ContentValues();

        // ID
        cv.put(ID, id);
        // Titolo
        cv.put(NAME, name);
        // Descrizione
        cv.put(DESCRIPTION, description);
        // Icona
        cv.put(ICON, icon);
        // Parent id
        cv.put(PARENT_ID, parent_id);
        // Label title
        cv.put(LABEL_TITLE, label_title);
        // Label subtitle
        cv.put(LABEL_SUBTITLE, label_subtitle);
        // Bool foglia
        cv.put(LEAF, leaf);
        // Contenuto
        cv.put(CONTENT, content);
        // Path immagine
        cv.put(IMAGE, image);
        // Path immagine marker
        cv.put(MARKER_IMAGE, marker_image);
        // Gruppo di ItemChildren
        cv.put(GROUP, group);
        // Tipologia di ItemChildren
        cv.put(CAT_TYPE, cat_type);
        // Sponsorizzato
        cv.put(SPONSORED, sponsored);
        // Pagante
        cv.put(PAYING, paying_customer);
        // Rank
        cv.put(RANK, "" + rank);
        // Source anteprima
        cv.put(SOURCE_PREVIEW, source_preview);
        // Color
        // The data give the hex color without its hash, as the insert path reads it.
        color_int = Color.parseColor("#" + color);
        // Color.parseColor throws IllegalArgumentException for text it does not accept, and
        // nothing in this method catches it.
        cv.put(COLOR, color_int);
        // Priorita' per amerigo
        cv.put(AMERIGO_PRIORITY, amerigo_priority);
        // Ore Amerigo
        if (hasAmerigoHours())
            cv.put(AMERIGO_HOURS, concatenateIntArray(amerigo_hours));
        else
            cv.putNull(AMERIGO_HOURS);
        // Amerigabile
        cv.put(AMERIGABLE, amerigable);
        // Order Position
        cv.put(ORDERPOS, orderPos);
        // Estra fields
        // Sito web
        cv.put(SITOWEB, extra_fields.getSitoWeb());
        // Indirizzo
        cv.put(INDIRIZZO, extra_fields.getIndirizzo());
        // Latlon
        cv.put(LATLON, extra_fields.getLatLon());
        // Sconto desc
        cv.put(SCONTO_DESC, extra_fields.getScontoDescription());
        // Sconto label
        cv.put(SCONTO_LABEL, extra_fields.getScontoLabel());
        // Telefono
        cv.put(TELEFONO, extra_fields.getTelefono());
        // Itinerario
        if (hasItinerary()) {
            cv.put(ITINERARY, concatenateIntArray(itinerary));
        } else {
            cv.putNull(ITINERARY);
        }
        // Periodo dell'anno
        if (extra_fields.hasSeason()) {
            cv.put(SEASON, concatenateIntArray(extra_fields.getSeason()));
        } else {
            cv.putNull(SEASON);
        }
        // Type of vacation
        if (extra_fields.hasWeather()) {
            cv.put(WEATHER, concatenateIntArray(extra_fields.getWeather()));
        } else {
            cv.putNull(WEATHER);
        }
        // Localita
        cv.put(LOCALITA, extra_fields.getLocalita());
        // NStelle
        cv.put(NSTELLE, extra_fields.getNStelle());
        // Fascia di prezzo
        if (extra_fields.hasFasciaPrezzo()) {
            cv.put(FASCIAPREZZO_MIN, extra_fields.getMinimoFasciaPrezzo());
            cv.put(FASCIAPREZZO_MAX, extra_fields.getMassimoFasciaPrezzo());
        } else {
            cv.putNull(FASCIAPREZZO_MIN);
            cv.putNull(FASCIAPREZZO_MAX);
        }
        // Photogallery
        if (extra_fields.hasPhotogallery()) {
            cv.put(PHOTOGALLERY, concatenateStringArray(extra_fields.getPhotogallery()));
        } else {
            cv.putNull(PHOTOGALLERY);
        }
        // Link Facebook
        cv.put(LINKFACEBOOK, extra_fields.getLinkFacebook());
        // Link Twitter
        cv.put(LINKTWITTER, extra_fields.getLinkTwitter());
        // Allegato
        cv.put(ALLEGATO, extra_fields.getAllegato());
        // Prenotazione
        if (extra_fields.hasPrenota()) {
            cv.put(PRENOTA_TYPE, extra_fields.getPrenotaType());
            cv.put(PRENOTA_URL, extra_fields.getPrenotaURL());
        } else {
            cv.putNull(PRENOTA_TYPE);
            cv.putNull(PRENOTA_URL);
        }
        // Struttura accessibile
        cv.put(ACCESSIBILE, extra_fields.getAccessibile());
        // Altro telefono
        if (extra_fields.hasAltroTelefono()) {
            cv.put(ALTRO_TELEFONO, extra_fields.getAltroTelefono());
        } else {
            cv.putNull(ALTRO_TELEFONO);
        }
        // Numero di figli
        if (hasChildren()) {
            cv.put(NUMBER_OF_CHILDREN, numberOfChildren);
        } else {
            cv.put(NUMBER_OF_CHILDREN, 0);
        }
        // Presenza di campi extra
        cv.put(HAS_EXTRA_FIELDS, has_ExtraFields);
        // Presenza periodi di apertura
        cv.put(HAS_OPENING_PERIODS, has_OpeningPeriods);
        // Presenza giorni speciali
        cv.put(HAS_SPECIAL_DAYS, has_SpecialDays);
        // Presenza sources
        cv.put(HAS_SOURCES, has_Sources);

        // Altro
        if (extra_fields.hasAltro()) {
            cv.put(ALTRO_LABEL, extra_fields.getAltroLabel());
            cv.put(ALTRO_VALUE, extra_fields.getAltroValue());
        } else {
            cv.putNull(ALTRO_LABEL);
            cv.putNull(ALTRO_VALUE);
        }
        // Latitudine e longitudine
        if (extra_fields.hasLatitudineLongitudine()) {
            cv.put(LATITUDE, extra_fields.getLatitudine());
            cv.put(LONGITUDE, extra_fields.getLongitudine());
        } else {
            cv.putNull(LATITUDE);
            cv.putNull(LONGITUDE);
        }
        // Root icon
        cv.put(ROOT_ICON, root_icon);
        // Root id
        cv.put(ROOT_ID, root_id);
        // Root name
        cv.put(ROOT_NAME, root_name);
        // Parent name
        cv.put(PARENT_NAME, parent_name);
        // Local tip
        cv.put(LOCAL_TIP_CONTENT, local_tip_content);
        cv.put(LOCAL_TIP_USER, local_tip_user);
        cv.put(LOCAL_TIP_AVATAR, local_tip_avatar);
        // Indirizzo
        cv.put(ADDRESS, address);
        // Reminders
        cv.put(REMINDERS, reminders);
        cv.put(HAS_EVENTS, has_events);

        return cv;
    }

    /**
     * Recupera la SQL Creation della tabella ItemChildren
     * @return SQL Creation della tabella ItemChildren
     */
    public static String getSQLCreation() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
        // ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and rejects a second row with
        // the same id. update() and updateOnAlreadyOpenedDB() try an UPDATE by id when the insert
        // reports -1.
        sql.append(ID).append(" INTEGER PRIMARY KEY,");
        // SQLite does not enforce the length in VARCHAR(n). These columns accept text of any
        // length, and the 25 has no effect.
        sql.append(NAME).append(" VARCHAR(25),");
        sql.append(DESCRIPTION).append(" VARCHAR(25),");
        sql.append(ICON).append(" VARCHAR(25),");
        sql.append(PARENT_ID).append(" INTEGER,");
        sql.append(LABEL_TITLE).append(" VARCHAR(25),");
        sql.append(LABEL_SUBTITLE).append(" VARCHAR(25),");
        sql.append(CONTENT).append(" VARCHAR(25),");
        sql.append(IMAGE).append(" VARCHAR(25),");
        sql.append(MARKER_IMAGE).append(" VARCHAR(25), ");
        sql.append(CAT_TYPE).append(" VARCHAR(25), ");
        sql.append(GROUP).append(" INTEGER, ");
        sql.append(SPONSORED).append(" INTEGER,");
        sql.append(PAYING).append(" INTEGER,");
        sql.append(RANK).append(" VARCHAR(1),");
        sql.append(COLOR).append(" INTEGER,");
        // Boolean columns hold 0 or 1, and every reader in this class tests for exactly 1.
        sql.append(LEAF).append(" INTEGER,");
        sql.append(ORDERPOS).append(" INTEGER,");
        sql.append(SITOWEB).append(" VARCHAR(25),");
        sql.append(INDIRIZZO).append(" VARCHAR(25),");
        sql.append(LATLON).append(" VARCHAR(25),");
        sql.append(SCONTO_DESC).append(" VARCHAR(25),");
        sql.append(SCONTO_LABEL).append(" VARCHAR(25),");
        sql.append(EMAIL).append(" VARCHAR(25),");
        sql.append(TELEFONO).append(" VARCHAR(25),");
        sql.append(ALTRO_TELEFONO).append(" VARCHAR(25), ");
        sql.append(SEASON).append(" VARCHAR(25),");
        sql.append(WEATHER).append(" VARCHAR(25),");
        sql.append(LOCALITA).append(" VARCHAR(25),");
        sql.append(NSTELLE).append(" VARCHAR(5),");
        sql.append(FASCIAPREZZO_MIN).append(" INTEGER,");
        sql.append(FASCIAPREZZO_MAX).append(" INTEGER,");
        sql.append(PHOTOGALLERY).append(" VARCHAR(25),");
        sql.append(LINKFACEBOOK).append(" VARCHAR(25),");
        sql.append(LINKTWITTER).append(" VARCHAR(25),");
        sql.append(ALLEGATO).append(" VARCHAR(25),");
        sql.append(PRENOTA_TYPE).append(" VARCHAR(25),");
        sql.append(PRENOTA_URL).append(" VARCHAR(25),");
        sql.append(ACCESSIBILE).append(" INTEGER,");
        sql.append(ALTRO_LABEL).append(" VARCHAR(25), ");
        sql.append(ALTRO_VALUE).append(" VARCHAR(25), ");
        sql.append(NUMBER_OF_CHILDREN).append(" INTEGER,");
        sql.append(HAS_EXTRA_FIELDS).append(" INTEGER,");
        sql.append(HAS_OPENING_PERIODS).append(" INTEGER,");
        sql.append(HAS_SPECIAL_DAYS).append(" INTEGER,");
        sql.append(LATITUDE).append(" REAL,");
        sql.append(LONGITUDE).append(" REAL,");
        sql.append(ITINERARY).append(" VARCHAR(25),");
        sql.append(AMERIGO_PRIORITY).append(" REAL, ");
        sql.append(AMERIGO_HOURS).append(" VARCHAR(25), ");
        sql.append(AMERIGABLE).append(" INTEGER,");
        sql.append(ROOT_ICON).append(" VARCHAR(25),");
        sql.append(ROOT_ID).append(" INTEGER,");
        sql.append(ROOT_NAME).append(" VARCHAR(25),");
        sql.append(PARENT_NAME).append(" VARCHAR(25),");
        sql.append(HAS_SOURCES).append(" INTEGER,");
        sql.append(SOURCE_PREVIEW).append(" VARCHAR(25),");
        sql.append(LOCAL_TIP_CONTENT).append(" VARCHAR(25),");
        sql.append(LOCAL_TIP_USER).append(" VARCHAR(25),");
        sql.append(LOCAL_TIP_AVATAR).append(" VARCHAR(25),");
        sql.append(ADDRESS).append(" VARCHAR(25),");
        sql.append(REMINDERS).append(" INTEGER,");
        sql.append(HAS_EVENTS).append(" INTEGER");
        sql.append(");");

        return sql.toString();
    }

    @Override
    protected boolean deleteObject(Context context) {
        String table = TABLE_NAME;
        // Deletes by id and returns true when at least one row was removed.
        String whereClause = ID + " = ?";
        String[] whereArgs = {"" + id};
        return CategoryDBManager.delete(table, whereClause, whereArgs) > 0;
    }

    @Override
    public boolean update(Context context) {
        boolean res = true;

        ContentValues values = fromDBObjectToContentValues();
        CategoryDBManager.openWritableDB(context);
        // Tries the insert first, then an UPDATE by id when the insert returns -1. The database is
        // closed on every path, and false is returned only when both calls report -1.
        if (CategoryDBManager.insert(TABLE_NAME, values) != -1) {
            CategoryDBManager.closeDB();
        } else if (CategoryDBManager.update(TABLE_NAME, values, ID + " = ?", new String[]{"" + id}) != -1) {
            CategoryDBManager.closeDB();
        } else {
            CategoryDBManager.closeDB();
            res = false;
        }

        return res;
    }

    @Override
    public boolean updateOnAlreadyOpenedDB(Context context) {
        ContentValues values = fromDBObjectToContentValues();
        // Uses the same insert-then-update sequence as update(), but the caller owns the
        // connection, so nothing is opened or closed here.
        return (CategoryDBManager.insert(TABLE_NAME, values) != -1
                || CategoryDBManager.update(TABLE_NAME, values, ID + " = ?", new String[]{"" + id}) != -1);
    }

    /**
     * Inserisce la lista di ItemChildren nel db
     * @param context  Context
     * @param service Service
     * @param category Lista di ItemChildren da inserire
     */
    public static void saveCategoryToDb(Context context, Service service, ItemChildren[] category) {
        Log.d(TAG, "saveCategoryToDb");
        long tempoInziale = System.currentTimeMillis();

        CategoryDBManager.openWritableDB(context);

        // removePragmaSynchrounous, the bulk save and enablePragmaSynchrounous all run on the
        // writable connection opened just above. Keep all three between openWritableDB and
        // closeDB.
        CategoryDBManager.removePragmaSynchrounous();

        saveListItemChildrenToDb(context, service, category);

        CategoryDBManager.enablePragmaSynchrounous();

        CategoryDBManager.closeDB();

        Log.d(TAG, "TEMPO IMPIEGATO MS: " + (System.currentTimeMillis() - tempoInziale));
        Log.d(TAG, "NUMERO ELEMENTI: " + getNumberElements(context));
    }

    /**
     * service must be a FileUpdateService, or the first item throws ClassCastException. An empty
     * array sends no progress at all.
     */
    private static void saveListItemChildrenToDb(Context context, Service service, ItemChildren[] ites) {
        int x = 0;
        int totIte = ites.length;
        Bundle resultData = new Bundle();
        for (ItemChildren ite : ites) {
            insertListItemChildren(context, ite);
            x++;
            // Progress runs from 5 to 35. After 3 of 4 items perc is 0.75, and 5 + (int) 22.5
            // sends 27. The last item always sends 35.
            float perc = ((float) x / totIte);
            resultData.putInt("progress", 5 + (int) (perc * 30));
            ((FileUpdateService) service).getReceiver().send(FileUpdateService.UPDATE_PROGRESS, resultData);
        }
    }

    /**
     * Joins with commas and no spaces, so {3, 7, 12} becomes "3,7,12" and an empty array becomes
     * an empty string. The readers split on "," and parse each piece back.
     */
    private static String concatenateIntArray(int[] ar) {
        StringBuilder sb = new StringBuilder();

        int n = ar.length;
        for (int i = 0; i < n; i++) {
            sb.append(ar[i]);
            if (i != n - 1)
                sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Uses the same layout for strings. An element that itself contains a comma comes back as two
     * elements after the split in extractFromCursor.
     */
    private static String concatenateStringArray(String[] ar) {
        StringBuilder sb = new StringBuilder();

        int n = ar.length;
        for (int i = 0; i < n; i++) {
            sb.append(ar[i]);
            if (i != n - 1)
                sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Either every element converts or none does. A single element that Integer.parseInt rejects,
     * such as "x", " 3" or an empty piece, makes the whole result null. So {"3","x"} gives null,
     * not {3}, and callers then treat the array as absent.
     */
    private static int[] parseIntArrayFromStringArray(String[] content) {
        int[] ar = new int[content.length];

        int n = content.length;
        for (int i = 0; i < n; i++) {
            try {
                ar[i] = Integer.parseInt(content[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        return ar;
    }

    /**
     * Caches column positions in static fields. The fields describe whichever cursor was passed
     * last, so this must run for each new cursor before extractFromCursor reads a row. Two queries
     * running at once would write to the same fields. getColumnIndex gives -1 for a column the
     * cursor lacks.
     */
    private static void setColumnIndex(Cursor c) {
        // ID
        idColIndex              = c.getColumnIndex(ID);
        // NAME
        nameColIndex            = c.getColumnIndex(NAME);
        // DESCRIPTION
        descriptionColIndex     = c.getColumnIndex(DESCRIPTION);
        // ICON
        iconColIndex            = c.getColumnIndex(ICON);
        // PARENT_ID
        parentIdColIndex        = c.getColumnIndex(PARENT_ID);
        // LABEL_TITLE
        labelTitleColIndex      = c.getColumnIndex(LABEL_TITLE);
        // LABEL_SUBTITLE
        labelSubTitleColIndex   = c.getColumnIndex(LABEL_SUBTITLE);
        // LEAF
        leafColIndex            = c.getColumnIndex(LEAF);
        // CONTENT
        contentColIndex         = c.getColumnIndex(CONTENT);
        // IMAGE
        imageColIndex           = c.getColumnIndex(IMAGE);
        // MARKER_IMAGE
        markerimageColIndex     = c.getColumnIndex(MARKER_IMAGE);
        // CAT_TYPE
        catTypeColIndex         = c.getColumnIndex(CAT_TYPE);
        // GROUP
        groupColIndex           = c.getColumnIndex(GROUP);
        // SPONSORED
        sponsoredColIndex       = c.getColumnIndex(SPONSORED);
        // PAYING
        payingColIndex     = c.getColumnIndex(PAYING);
        // RANK
        rankColIndex            = c.getColumnIndex(RANK);
        // COLOR
        colorColIndex           = c.getColumnIndex(COLOR);
        // ORDER_POS_COLUMN
        orderPosColIndex        = c.getColumnIndex(ORDERPOS);
        // ROOT ICON COLUMN
        rootIconColIndex        = c.getColumnIndex(ROOT_ICON);
        // ROOT ID COLUMN
        rootIdColIndex          = c.getColumnIndex(ROOT_ID);
        // ROOT NAME COLUMN
        rootNameColIndex        = c.getColumnIndex(ROOT_NAME);
        // PARENT NAME COLUMN
        parentNameColIndex      = c.getColumnIndex(PARENT_NAME);
        // AMERIGO PRIORITY COLUMN
        amerigoPriorityIndex    = c.getColumnIndex(AMERIGO_PRIORITY);
        // AMERIGO HOURS COLUMN
        amerigoHoursIndex       = c.getColumnIndex(AMERIGO_HOURS);
        // AMERIGABLE COLUMN
        amerigableIndex         = c.getColumnIndex(AMERIGABLE);

        // EXTRA_FIELDS
        // SITOWEB
        sitowebColIndex         = c.getColumnIndex(SITOWEB);
        // INDIRIZZO
        indirizzoColIndex       = c.getColumnIndex(INDIRIZZO);
        // LATLON
        latlonColIndex          = c.getColumnIndex(LATLON);
        // SCONTO_DESC
        scontoDescColIndex      = c.getColumnIndex(SCONTO_DESC);
        // SCONTO_LABEL
        scontoLabelColIndex     = c.getColumnIndex(SCONTO_LABEL);
        // EMAIL
        emailColIndex           = c.getColumnIndex(EMAIL);
        // TELEFONO
        telefonoColIndex        = c.getColumnIndex(TELEFONO);
        // Periodo
        seasonColIndex          = c.getColumnIndex(SEASON);
        // Tipo vacanza
        weatherColIndex         = c.getColumnIndex(WEATHER);
        // Localita
        localitaColIndex        = c.getColumnIndex(LOCALITA);
        // NStelle
        nStelleColIndex         = c.getColumnIndex(NSTELLE);
        // Fascia di prezzo
        fasciaPrezzoMinColIndex = c.getColumnIndex(FASCIAPREZZO_MIN);
        fasciaPrezzoMaxColIndex = c.getColumnIndex(FASCIAPREZZO_MAX);
        // Photogallery url
        photogalleryColIndex    = c.getColumnIndex(PHOTOGALLERY);
        // LINKTWITTER
        linkTwitterColIndex     = c.getColumnIndex(LINKTWITTER);
        // LINKFACEBOOK
        linkFacebookColIndex    = c.getColumnIndex(LINKFACEBOOK);
        // Prenotazione
        prenotaTypeColIndex     = c.getColumnIndex(PRENOTA_TYPE);
        prenotaURLColIndex      = c.getColumnIndex(PRENOTA_URL);
        // Allegato
        allegatoColIndex        = c.getColumnIndex(ALLEGATO);
        // Struttura accessibile
        accessibileColIndex     = c.getColumnIndex(ACCESSIBILE);
        // Altro telefono
        altrotelefonoColIndex     = c.getColumnIndex(ALTRO_TELEFONO);
        // Altro
        altrolabelColIndex      = c.getColumnIndex(ALTRO_LABEL);
        altrovalueColIndex      = c.getColumnIndex(ALTRO_VALUE);
        // ITINERARY
        itineraryColIndex       = c.getColumnIndex(ITINERARY);

        // NUMBER OF CHILDREN
        numberOfChildrenIndex   = c.getColumnIndex(NUMBER_OF_CHILDREN);
        // Bool presenza campi extra
        hasExtraFieldsIndex     = c.getColumnIndex(HAS_EXTRA_FIELDS);
        // Bool presenza periodi di apertura
        hasOpeningPeriodsIndex  = c.getColumnIndex(HAS_OPENING_PERIODS);
        // Bool presenza giorni speciali
        hasSpecialDaysIndex     = c.getColumnIndex(HAS_SPECIAL_DAYS);
        // Bool presenza sorgenti
        hasSourcesIndex         = c.getColumnIndex(HAS_SOURCES);
        // Source insieme alla quale mostriamo l'anteprima non esplicita
        sourcePreviewColIndex   = c.getColumnIndex(SOURCE_PREVIEW);
        // Local tip
        localTipContentColIndex = c.getColumnIndex(LOCAL_TIP_CONTENT);
        localTipUserColIndex    = c.getColumnIndex(LOCAL_TIP_USER);
        localTipAvatarColIndex  = c.getColumnIndex(LOCAL_TIP_AVATAR);
        addressColIndex         = c.getColumnIndex(ADDRESS);

        // Reminders
        remindersColIndex      = c.getColumnIndex(REMINDERS);
        // Eventi
        hasEventsColIndex      = c.getColumnIndex(HAS_EVENTS);
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor. Returns null for
     * a null or empty cursor. Boolean columns count as true only when the stored integer is
     * exactly 1.
     */
    private static ItemChildren extractFromCursor(Context context, Cursor c) {

        ItemChildren ic = null;

        if (c == null) {
            ic = null;
        } else if (c.getCount() == 0) {
            Log.d(TAG, "extractFromCursor - cursor con 0 elementi");
            ic = null;
        } else {

            ic = new ItemChildren();
            // ID
            ic.id                = (short) c.getInt(idColIndex);
            // NAME
            ic.name              = getPossibleValueFromField(c, nameColIndex);
            // DESCRIPTION
            ic.description       = getPossibleValueFromField(c, descriptionColIndex);
            // ICON
            ic.icon              = getPossibleValueFromField(c, iconColIndex);
            // PARENT ID
            ic.parent_id         = c.getInt(parentIdColIndex);
            // LABEL TITLE
            ic.label_title       = getPossibleValueFromField(c, labelTitleColIndex);
            // LABEL SUBTITLE
            ic.label_subtitle    = getPossibleValueFromField(c, labelSubTitleColIndex);
            // CONTENT
            ic.content           = getPossibleValueFromField(c, contentColIndex);
            // IMAGE
            ic.image             = getPossibleValueFromField(c, imageColIndex);
            // MARKER_IMAGE
            ic.marker_image      = getPossibleValueFromField(c, markerimageColIndex);
            // CAT_TYPE
            ic.cat_type          = getPossibleValueFromField(c, catTypeColIndex);
            // GROUP
            ic.group             = c.getInt(groupColIndex);
            // SPONSORED
            ic.sponsored         = c.getInt(sponsoredColIndex) == 1 ? true : false;
            // PAYING
            ic.paying_customer   = c.getInt(payingColIndex) == 1 ? true : false;
            // RANK
            if (getPossibleValueFromField(c, rankColIndex) != null && getPossibleValueFromField(c, rankColIndex).length() > 0)
                ic.rank = getPossibleValueFromField(c, rankColIndex).charAt(0);
            else
                ic.rank = RANK_NOT_DEFINED;
            // COLOR
            ic.color_int         = c.getInt(colorColIndex);
            // LEAF
            ic.leaf              = c.getInt(leafColIndex) == 1 ? true : false;
            // ORDER POS
            ic.orderPos          = c.getInt(orderPosColIndex);
            // ROOT ICON
            ic.root_icon         = c.getString(rootIconColIndex);
            // ROOT ID
            ic.root_id           = c.getInt(rootIdColIndex);
            // ROOT NAME
            ic.root_name         = c.getString(rootNameColIndex);
            // PARENT NAME
            ic.parent_name       = c.getString(parentNameColIndex);

            // ITINERARY
            if (c.isNull(itineraryColIndex)) {
                ic.setItinerary(null);
            } else {
                // The value is comma-joined text as written by concatenateIntArray; the split
                // gives one piece per number.
                String[] res = getPossibleValueFromField(c, itineraryColIndex).split(",");
                ic.setItinerary(parseIntArrayFromStringArray(res));
            }

            // AMERIGO PRIORITY
            ic.amerigo_priority     = c.getDouble(amerigoPriorityIndex);
            // AMERIGO HOURS
            if (c.isNull(amerigoHoursIndex)) {
                ic.amerigo_hours = null;
            } else {
                String[] res = getPossibleValueFromField(c, amerigoHoursIndex).split(",");
                ic.setAmerigoHours(parseIntArrayFromStringArray(res));
            }
            // AMERIGABLE
            ic.amerigable = c.getInt(amerigableIndex) == 1 ? true : false;

            // LOCAL TIP
            ic.local_tip_content    = c.getString(localTipContentColIndex);
            ic.local_tip_user       = c.getString(localTipUserColIndex);
            ic.local_tip_avatar     = c.getString(localTipAvatarColIndex);

            // ADDRESS
            ic.address      = c.getString(addressColIndex);


            // HAS_EXTRA_FIELDS
            ic.has_ExtraFields = c.getInt(hasExtraFieldsIndex) == 1 ? true : false;

            // Extra columns are read only when HAS_EXTRA_FIELDS is 1. For other rows extra_fields
            // stays null, so hasExtraFields() and hasPosition() return false.
            if (ic.has_ExtraFields) {
                ic.extra_fields = new ExtraFields();

                // SITOWEB
                ic.extra_fields.setSitoWeb(getPossibleValueFromField(c, sitowebColIndex));
                // INDIRIZZO
                ic.extra_fields.setIndirizzo(getPossibleValueFromField(c, indirizzoColIndex));
                // LATLON
                ic.extra_fields.setLatLon(getPossibleValueFromField(c, latlonColIndex));
                // SCONTO_DESC
                ic.extra_fields.setScontoDescription(getPossibleValueFromField(c, scontoDescColIndex));
                // SCONTO_LABEL
                ic.extra_fields.setScontoLabel(getPossibleValueFromField(c, scontoLabelColIndex));
                // EMAIL
                ic.extra_fields.setEmail(getPossibleValueFromField(c, emailColIndex));
                // TELEFONO
                ic.extra_fields.setTelefono(getPossibleValueFromField(c, telefonoColIndex));
                // ALTRO TELEFONO
                ic.extra_fields.setAltroTelefono(getPossibleValueFromField(c, altrotelefonoColIndex));
                // PERIODO
                if (c.isNull(seasonColIndex)) {
                    ic.extra_fields.setSeason(null);
                } else {
                    String[] res = getPossibleValueFromField(c, seasonColIndex).split(",");
                    ic.extra_fields.setSeason(parseIntArrayFromStringArray(res));
                }
                // TIPO VACANZA
                if (c.isNull(weatherColIndex)) {
                    ic.extra_fields.setWeather(null);
                } else {
                    String[] res = getPossibleValueFromField(c, weatherColIndex).split(",");
                    ic.extra_fields.setWeather(parseIntArrayFromStringArray(res));
                }
                // LOCALITA'
                ic.extra_fields.setLocalita(getPossibleValueFromField(c, localitaColIndex));
                // NSTELLE
                ic.extra_fields.setNStelle(getPossibleValueFromField(c, nStelleColIndex));
                // FASCIA DI PREZZO
                if (!c.isNull(fasciaPrezzoMinColIndex) && !c.isNull(fasciaPrezzoMaxColIndex)) {
                    // The price range is rebuilt only when both bounds are present; a single NULL
                    // bound drops the range entirely. Index 0 holds the minimum and index 1 the
                    // maximum, matching FASCIAPREZZO_MIN and FASCIAPREZZO_MAX.
                    int[] res = new int[2];
                    res[0] = c.getInt(fasciaPrezzoMinColIndex);
                    res[1] = c.getInt(fasciaPrezzoMaxColIndex);
                    ic.extra_fields.setFasciaPrezzo(res);
                } else {
                    ic.extra_fields.setFasciaPrezzo(null);
                }
                // PHOTOGALLERY
                if (c.isNull(photogalleryColIndex)) {
                    ic.extra_fields.setPhotogallery(null);
                } else {
                    // The value is split on commas without any parsing, so an element may hold any
                    // text except a comma.
                    ic.extra_fields.setPhotogallery(getPossibleValueFromField(c, photogalleryColIndex).split(","));
                }
                // LINKTWITTER
                ic.extra_fields.setLinkTwitter(getPossibleValueFromField(c, linkTwitterColIndex));
                // LINKFACEBOOK
                ic.extra_fields.setLinkFacebook(getPossibleValueFromField(c, linkFacebookColIndex));
                // ALLEGATO
                ic.extra_fields.setAllegato(getPossibleValueFromField(c, allegatoColIndex));
                // PRENOTA
                if (!c.isNull(prenotaTypeColIndex) && !c.isNull(prenotaURLColIndex)) {
                    // The same both-or-nothing rule applies: the type goes at index 0 and the URL
                    // at index 1.
                    String[] prenota = new String[2];
                    prenota[0] = getPossibleValueFromField(c, prenotaTypeColIndex);
                    prenota[1] = getPossibleValueFromField(c, prenotaURLColIndex);
                    ic.extra_fields.setPrenota(prenota);
                } else {
                    ic.extra_fields.setPrenota(null);
                }
                // ACCESSIBILE
                ic.extra_fields.setAccessibile((c.getInt(accessibileColIndex) == 1 ? true : false));
                // Altro
                if (!c.isNull(altrolabelColIndex) && !c.isNull(altrovalueColIndex)) {
                    // The label goes at index 0 and the value at index 1. One NULL column drops
                    // both.
                    String[] altro = new String[2];
                    altro[0] = getPossibleValueFromField(c, altrolabelColIndex);
                    altro[1] = getPossibleValueFromField(c, altrovalueColIndex);
                    ic.getExtraFields().setAltro(altro);
                } else {
                    ic.getExtraFields().setAltro(null);
                }
            }

            // NUMBER OF CHILDREN
            ic.numberOfChildren = c.getInt(numberOfChildrenIndex);
            // HAS_OPENING_PERIODS
            ic.has_OpeningPeriods = c.getInt(hasOpeningPeriodsIndex) == 1 ? true : false;
            // HAS_SPECIAL_DAYS
            ic.has_SpecialDays = c.getInt(hasSpecialDaysIndex) == 1 ? true : false;
            // HAS_SOURCES
            ic.has_Sources = c.getInt(hasSourcesIndex) == 1 ? true : false;
            // Source preview
            ic.source_preview = c.getString(sourcePreviewColIndex);
            // Reminders
            ic.reminders = c.getInt(remindersColIndex) == 1 ? true : false;
            // Event
            ic.has_events = c.getInt(hasEventsColIndex) == 1 ? true : false;

            // Loads opening periods, special days and sources in further lookups, guided by the
            // flags read above. When a flag is 0, the matching list stays null.
            populateItemChildren(context, ic);
        }
        return ic;
    }

    private static ArrayList<ItemChildren> extractMultipleElementsFromCursor(Context context, Cursor c) {
        // A null cursor and an empty cursor both give an empty list, never null.
        if (c == null || c.getCount() == 0) {
            return new ArrayList<ItemChildren>();
        } else {
            c.moveToFirst();
            ArrayList<ItemChildren> array = new ArrayList<ItemChildren>();
            // Column positions are set once per cursor, before the first row is read.
            setColumnIndex(c);
            while (!c.isAfterLast()) {
                ItemChildren ic = extractFromCursor(context, c);
                array.add(ic);
                c.moveToNext();
            }
            // The cursor is closed once all rows are read, so callers must not read from it
            // afterwards. A null or empty cursor returns earlier and is not closed here.
            c.close();
            return array;
        }
    }

    /**
     * Inserisce un ItemChildren e i suoi elementi dipendenti nel db
     * @param context  Context
     * @param ite ItemChildren da inserire nel db
     */
    private static void insertListItemChildren(Context context, ItemChildren ite) {

        // Each top-level item and all its dependent rows are written between openTransaction and
        // closeTransaction. setTransactionSuccessful is reached only after the last insert for
        // that item.
        CategoryDBManager.openTransaction();

        // Statements are compiled again for each item in the array.
        SQLiteStatement icStmt = getInsertSQLiteStatement();
        SQLiteStatement sdStmt = SpecialDays.getInsertSQLiteStatement();
        SQLiteStatement ohStmt = OpeningHours.getInsertSQLiteStatement();
        SQLiteStatement opStmt = OpeningPeriod.getInsertSQLiteStatement();
        SQLiteStatement wdStmt = WeekDays.getInsertSQLiteStatement();
        SQLiteStatement srcStmt = Source.getInsertSQLiteStatement();

        // The has_* flags are refreshed from the lists before any insert. executeSQLiteStatement
        // writes them to HAS_OPENING_PERIODS, HAS_SPECIAL_DAYS and HAS_SOURCES, and
        // populateItemChildren later relies on those columns to decide what to load.
        ite.has_SpecialDays = ite.hasSpecialDays();
        ite.has_OpeningPeriods = ite.hasOpeningPeriod();
        ite.has_Sources = ite.hasSources();

        // The item row goes in before the dependent rows that carry its id.
        ItemChildren.executeSQLiteStatement(ite, icStmt);

        SpecialDays.executeSQLiteStatement(ite, sdStmt);
        Source.executeSQLiteStatement(ite, srcStmt);

        // Opening hours of each special day are stored with this item's id.
        if (ite.has_SpecialDays) {
            for (SpecialDays sp : ite.getSpecialDays()) {
                OpeningHours.executeSQLiteStatement(sp, ite.getId(), ohStmt);
            }
        }

        if (ite.has_OpeningPeriods) {

            OpeningPeriod.executeSQLiteStatement(ite, opStmt);

            /*
             * Inserimento di tutti i periodi
             */
            for (OpeningPeriod op : ite.getOpeningPeriod()) {

                WeekDays.executeSQLiteStatement(op, ite.getId(), wdStmt);

                /*
                 * Inserimento di tutti i giorni di apertura
                 */
                for (WeekDays wd : op.getWeekDays()) {

                    // Weekday hours are tied to their period through the period name together with
                    // the item id.
                    OpeningHours.executeSQLiteStatement(wd, op.getName(), ite.getId(), ohStmt);
                }
            }
        }

        CategoryDBManager.setTransactionSuccessful();
        CategoryDBManager.closeTransaction();
    }

    /**
     * Compila lo statement di inserimento di un ItemChildren
     * @return SQLiteStatement di inserimento
     */
    public static SQLiteStatement getInsertSQLiteStatement() {
        StringBuilder sql = new StringBuilder();
        // The column list fixes the 1-based parameter positions that executeSQLiteStatement binds.
        // ID is 1, COLOR is 13, SITOWEB is 15, CAT_TYPE is 43 and HAS_EVENTS is 63. Adding,
        // removing or moving a column here means renumbering every bind after it, and changing the
        // placeholder count below.
        sql.append("INSERT INTO ").append(TABLE_NAME).append(" (");
        sql.append(ID).append(", ").append(NAME).append(", ");
        sql.append(DESCRIPTION).append(", ").append(ICON).append(", ");
        sql.append(PARENT_ID).append(", ");
        sql.append(LABEL_TITLE).append(", ").append(LABEL_SUBTITLE).append(", ");
        sql.append(LEAF).append(", ");
        sql.append(CONTENT).append(", ").append(IMAGE).append(", ");
        sql.append(SPONSORED).append(", ");
        sql.append(RANK).append(", ");
        sql.append(COLOR).append(", ").append(ORDERPOS).append(", ");
        // Extra fields
        sql.append(SITOWEB).append(", ");
        sql.append(INDIRIZZO).append(", ");
        sql.append(LATLON).append(", ");
        sql.append(EMAIL).append(", ");
        sql.append(TELEFONO).append(", ");
        sql.append(SEASON).append(", ");
        sql.append(WEATHER).append(", ");
        sql.append(LOCALITA).append(", ");
        sql.append(NSTELLE).append(", ");
        sql.append(FASCIAPREZZO_MIN).append(", ");
        sql.append(FASCIAPREZZO_MAX).append(", ");
        sql.append(PHOTOGALLERY).append(", ");
        sql.append(LINKFACEBOOK).append(", ");
        sql.append(LINKTWITTER).append(", ");
        sql.append(ALLEGATO).append(", ");
        sql.append(PRENOTA_TYPE).append(", ");
        sql.append(PRENOTA_URL).append(", ");
        sql.append(ACCESSIBILE).append(", ");
        sql.append(ALTRO_TELEFONO).append(", ");
        sql.append(ALTRO_LABEL).append(", ");
        sql.append(ALTRO_VALUE).append(", ");
        sql.append(MARKER_IMAGE).append(", ");

        sql.append(NUMBER_OF_CHILDREN).append(", ");
        sql.append(HAS_EXTRA_FIELDS).append(", ");
        sql.append(HAS_OPENING_PERIODS).append(", ");
        sql.append(HAS_SPECIAL_DAYS).append(", ");
        sql.append(LATITUDE).append(", ");
        sql.append(LONGITUDE).append(", ");

        sql.append(CAT_TYPE).append(", ");
        sql.append(GROUP).append(", ");

        sql.append(ITINERARY).append(", ");

        sql.append(AMERIGO_PRIORITY).append(", ");
        sql.append(AMERIGO_HOURS).append(", ");
        sql.append(AMERIGABLE).append(", ");

        sql.append(ROOT_ICON).append(", ");
        sql.append(ROOT_ID).append(", ");
        sql.append(ROOT_NAME).append(", ");
        sql.append(PARENT_NAME).append(", ");

        sql.append(PAYING).append(", ");
        sql.append(SCONTO_DESC).append(", ");
        sql.append(SCONTO_LABEL).append(", ");

        sql.append(HAS_SOURCES).append(", ");
        sql.append(SOURCE_PREVIEW).append(", ");

        sql.append(LOCAL_TIP_CONTENT).append(", ");
        sql.append(LOCAL_TIP_USER).append(", ");
        sql.append(LOCAL_TIP_AVATAR).append(", ");

        sql.append(ADDRESS).append(", ");

        sql.append(REMINDERS).append(", ");
        sql.append(HAS_EVENTS).append(") ");

        // 63 parametri, uno per ogni colonna
        sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
        // Four rows of 14 plus a row of 7 give the 63 question marks. This count must equal the
        // column list, or SQLite rejects the statement when it is compiled.
        sql.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
        sql.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
        sql.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
        sql.append("?, ?, ?, ?, ?, ?, ?)");

        return CategoryDBManager.compileDbStatement(sql.toString());
    }

    /**
     * Esegue una SQLiteStatement
     * @param ic ItemChildren
     * @param stmt SQLiteStatement
     */
    public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {
        // ID
        stmt.bindLong(1, ic.getId());
        // NAME
        bindValue(2, ic.getTitle(), stmt);
        // DESCRIPTION
        bindValue(3, ic.getDescription(), stmt);
        // ICON
        bindValue(4, ic.getThumbnail(), stmt);
        // PARENT ID
        stmt.bindLong(5, ic.getParentId());
        // LABEL TITLE
        bindValue(6, ic.getLabelTitle(), stmt);
        // LABEL SUBTITLE
        bindValue(7, ic.getLabelSubtitle(), stmt);
        // LEAF
        stmt.bindLong(8, ic.getLeaf() == true ? 1 : 0);
        // CONTENT
        bindValue(9, ic.getContent(), stmt);
        // IMAGE
        bindValue(10, ic.getImage(), stmt);
        // SPONSORED
        stmt.bindLong(11, ic.getSponsored() == true ? 1 : 0);
        // RANK
        bindValue(12, "" + ic.getRank(), stmt);
        // COLOR
        try {
            // The color text is expected without a leading '#', so one is added before parsing. A
            // six-digit value such as FF8800 gets an opaque alpha and becomes 0xFFFF8800, which
            // binds as the negative long -30720. Only a NumberFormatException falls back to
            // Color.GRAY.
            ic.color_int       = Color.parseColor("#" + ic.color);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException - " + ic.name);
            ic.color_int = Color.GRAY;
        }
        // The int, alpha included, is what ends up in COLOR. toString masks it with 0xFFFFFF, so
        // the same value prints as 0xFF8800.
        stmt.bindLong(13, ic.color_int);
        // ORDER POS
        stmt.bindLong(14, ic.orderPos);

        // EXTRA_FIELDS
        ExtraFields ef;
        // Without extra fields, a newly constructed ExtraFields is used. Positions 15 to 35, 41,
        // 42, 54 and 55 are then still bound from that object's values.
        if (ic.hasExtraFields())
            ef = ic.getExtraFields();
        else
            ef = new ExtraFields();
        // SITOWEB
        bindValue(15, ef.getSitoWeb(), stmt);
        // INDIRIZZO
        bindValue(16, ef.getIndirizzo(), stmt);
        // LATLON
        bindValue(17, ef.getLatLon(), stmt);
        // EMAIL
        bindValue(18, ef.getEmail(), stmt);
        // TELEFONO
        bindValue(19, ef.getTelefono(), stmt);
        // PERIODO
        if (ef.hasSeason()) {
            bindValue(20, concatenateIntArray(ef.getSeason()), stmt);
        } else {
            // An empty string is stored here rather than NULL. On reading, the column is not null,
            // the split yields one empty element, parseIntArrayFromStringArray rejects it, and the
            // season comes back as null.
            bindValue(20, "", stmt);
        }
        // TIPO VACANZE
        if (ef.hasWeather()) {
            bindValue(21, concatenateIntArray(ef.getWeather()), stmt);
        } else {
            bindValue(21, "", stmt);
        }
        // LOCALITA'
        bindValue(22, ef.getLocalita(), stmt);
        // NSTELLE
        bindValue(23, ef.getNStelle(), stmt);
        // FASCIA DI PREZZO
        if (ef.hasFasciaPrezzo()) {
            stmt.bindLong(24, ef.getMinimoFasciaPrezzo());
            stmt.bindLong(25, ef.getMassimoFasciaPrezzo());
        } else {
            stmt.bindNull(24);
            stmt.bindNull(25);
        }
        // PHOTOGALLERY
        if (ef.hasPhotogallery()) {
            bindValue(26, concatenateStringArray(ef.getPhotogallery()), stmt);
        } else {
            stmt.bindNull(26);
        }
        // LINKFACEBOOK
        bindValue(27, ef.getLinkFacebook(), stmt);
        // LINKTWITTER
        bindValue(28, ef.getLinkTwitter(), stmt);
        // ALLEGATO
        bindValue(29, ef.getAllegato(), stmt);
        // PRENOTAZIONE
        if (ef.hasPrenota()) {
            bindValue(30, ef.getPrenotaType(), stmt);
            bindValue(31, ef.getPrenotaURL(), stmt);
        } else {
            stmt.bindNull(30);
            stmt.bindNull(31);
        }
        // ACCESSIBILE
        stmt.bindLong(32, ef.getAccessibile() == true ? 1 : 0);
        // ALTRO TELEFONO
        if (ef.hasAltroTelefono()) {
            bindValue(33, ef.getAltroTelefono(), stmt);
        } else {
            stmt.bindNull(33);
        }
        // Altro
        if (ef.hasAltro()) {
            bindValue(34, ef.getAltroLabel(), stmt);
            bindValue(35, ef.getAltroValue(), stmt);
        } else {
            stmt.bindNull(34);
            stmt.bindNull(35);
        }
        // MARKER_IMAGE
        if (ic.hasMarkerImage()) {
            bindValue(36, ic.getMarkerImage(), stmt);
        } else {
            stmt.bindNull(36);
        }

        // NUMBER OF CHILDREN
        if (ic.hasChildren()) {
            stmt.bindLong(37, ic.getNumberOfChildren());
        } else {
            stmt.bindLong(37, 0);
        }
        // Presenza di campi extra
        ic.has_ExtraFields = ic.hasExtraFields();
        // has_ExtraFields is refreshed just before binding, so the HAS_EXTRA_FIELDS column always
        // agrees with whether extra_fields is null. extractFromCursor uses that column to decide
        // whether to read the extra columns at all.
        stmt.bindLong(38, ic.has_ExtraFields ? 1 : 0);
        // Presenza periodi apertura
        stmt.bindLong(39, ic.has_OpeningPeriods ? 1 : 0);
        // Presenza giorni speciali
        stmt.bindLong(40, ic.has_SpecialDays ? 1 : 0);
        // LATITUDE e LONGITUDE
        if (ef.hasLatitudineLongitudine()) {
            // Without a position, LATITUDE and LONGITUDE are NULL, and no bounding-box query ever
            // returns the row.
            stmt.bindDouble(41, ef.getLatitudine());
            stmt.bindDouble(42, ef.getLongitudine());
        } else {
            stmt.bindNull(41);
            stmt.bindNull(42);
        }
        // TIPOLOGIA
        stmt.bindString(43, ic.cat_type);
        // GROUP
        stmt.bindLong(44, ic.group);
        // ITINERARIO
        if (ic.hasItinerary()) {
            bindValue(45, concatenateIntArray(ic.getItinerary()), stmt);
        } else {
            // The same empty-string path applies: an item with no itinerary reads back with a null
            // itinerary.
            bindValue(45, "", stmt);
        }
        // AMERIGO PRIORITY
        stmt.bindDouble(46, ic.amerigo_priority);
        // AMERIGO HOURS
        if (ic.hasAmerigoHours()) {
            bindValue(47, concatenateIntArray(ic.getAmerigoHours()), stmt);
        } else {
            // The same empty-string path applies: no hours are stored, so amerigo_hours reads back
            // as null.
            bindValue(47, "", stmt);
        }
        // AMERIGABLE
        stmt.bindLong(48, ic.amerigable ? 1 : 0);
        // ROOT ICON
        if (ic.hasRootIcon()) {
            stmt.bindString(49, ic.root_icon);
        } else {
            stmt.bindNull(49);
        }
        // ROOT ID
        stmt.bindLong(50, ic.root_id);
        // ROOT NAME
        stmt.bindString(51, ic.root_name);
        // PARENT NAME
        stmt.bindString(52, ic.parent_name);

        // PAYING
        stmt.bindLong(53, ic.isPaying() == true ? 1 : 0);

        if (ef.hasScontoDescription()) {
            stmt.bindString(54, ef.getScontoDescription());
        } else {
            stmt.bindNull(54);
        }

        if (ef.hasScontoLabel()) {
            stmt.bindString(55, ef.getScontoLabel());
        } else {
            stmt.bindNull(55);
        }

        // HAS_SOURCES
        stmt.bindLong(56, ic.has_Sources ? 1 : 0);
        // SOURCE_PREVIEW
        if (ic.hasSourcePreview()) {
            stmt.bindString(57, ic.source_preview);
        } else {
            stmt.bindNull(57);
        }
        // LOCAL_TIP
        if (ic.hasLocal_tip_content()) {
            stmt.bindString(58, ic.getLocal_tip_content());
        } else {
            stmt.bindNull(58);
        }
        if (ic.hasLocal_tip_user()) {
            stmt.bindString(59, ic.getLocal_tip_user());
        } else {
            stmt.bindNull(59);
        }
        if (ic.hasLocal_tip_avatar()) {
            stmt.bindString(60, ic.getLocal_tip_avatar());
        } else {
            stmt.bindNull(60);
        }
        // ADDRESS
        if (ic.hasAddress()) {
            stmt.bindString(61, ic.getAddress());
        } else {
            stmt.bindNull(61);
        }

        // Reminders
        stmt.bindLong(62, ic.reminders ? 1 : 0);
        // Event
        stmt.bindLong(63, ic.has_events ? 1 : 0);

        // clearBindings after execute resets every position, so a reused statement never carries a
        // value over from the previous item. bindString at positions 43, 51 and 52 throws
        // IllegalArgumentException on null, so cat_type, root_name and parent_name must be set
        // before this method runs.
        stmt.execute();
        stmt.clearBindings();
    }

    /**
     * Recupera da db la lista di ItemChildren
     * @param context  Context
     * @param query Query per recuperare gli ItemChildren
     * @param params Parametri da sostituire nella query
     * @return Lista di ItemChildren recuperata dal db
     */
    private static List<ItemChildren> getArrayListFromQuery(Context context, String query, String[] params) {
        // Opens, queries and closes the readable database in one pass. On SQLiteException the
        // database is still closed and an empty list is returned, never null.
        List<ItemChildren> items;
        try {
            long beginTime = System.currentTimeMillis();
            CategoryDBManager.openReadableDB(context);
            Cursor c = CategoryDBManager.rawQuery(query, params);
            items = extractMultipleElementsFromCursor(context, c);
            // c viene chiuso dentro extractMultipleElementsFromCursor()

            CategoryDBManager.closeDB();
            Log.d(TAG, "TEMPO QUERY: " + (System.currentTimeMillis() - beginTime));
        } catch (SQLiteException ex) {
            CategoryDBManager.closeDB();
            items = new ArrayList<ItemChildren>();
        }
        return items;
    }

    /**
     * Recupera per ogni ItemChildren tutti gli elementi dipendeti, ad esempio periodi di apertura, giorni speciali e
     * sources
     * @param context  Context
     * @param ie ItemChildren
     */
    private static void populateItemChildren(Context context, ItemChildren ie) {
        // These flags come from the HAS_* columns. executeSQLiteStatement fills those columns from
        // the lists at insert time, via insertListItemChildren.
        if (ie.has_OpeningPeriods) {
            ie.setOpeningPeriod(OpeningPeriod.getOpeningPeriodOfItemChildren(context, ie.getId()));
        }
        if (ie.has_SpecialDays) {
            ie.setSpecialDays(SpecialDays.getSpecialDaysOfItemChildren(context, ie.getId()));
        }
        if (ie.has_Sources)
            ie.setSources(Source.getSourcesOfItemChildren(context, ie.getId()));
    }

    /**
     * Aggiunge gli index sulla tabella degli ItemChildren
     * @param db SQLiteDatabase
     */
    public static void addIndexToDb(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        // These are plain CREATE INDEX statements without IF NOT EXISTS, so run them once per
        // database. A second run fails with SQLiteException on the first index name.
        sb.append("CREATE INDEX parent_id_index ON ").append(TABLE_NAME).append("(").append(PARENT_ID).append(");");
        db.execSQL(sb.toString());

        StringBuilder sb1 = new StringBuilder();
        sb1.append("CREATE INDEX leaf_index ON ").append(TABLE_NAME).append("(").append(LEAF).append(");");
        db.execSQL(sb1.toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append("CREATE INDEX rank_index ON ").append(TABLE_NAME).append("(").append(RANK).append(");");
        db.execSQL(sb2.toString());

        StringBuilder sb3 = new StringBuilder();
        sb3.append("CREATE INDEX latitude_index ON ").append(TABLE_NAME).append("(").append(LATITUDE).append(");");
        db.execSQL(sb3.toString());

        StringBuilder sb4 = new StringBuilder();
        sb4.append("CREATE INDEX longitude_index ON ").append(TABLE_NAME).append("(").append(LONGITUDE).append(");");
        db.execSQL(sb4.toString());

        StringBuilder sb5 = new StringBuilder();
        sb5.append("CREATE INDEX amerigable_index ON ").append(TABLE_NAME).append("(").append(AMERIGABLE).append(");");
        db.execSQL(sb5.toString());

        StringBuilder sb6 = new StringBuilder();
        sb6.append("CREATE INDEX root_name_index ON ").append(TABLE_NAME).append("(").append(ROOT_NAME).append(");");
        db.execSQL(sb6.toString());
    }

    // QUERY

    /**
     * Recipera tutti gli ItemChildren nel database
     * @param context  Context
     * @return Lista di ItemChildren recuperati dal db
     */
    public static List<ItemChildren> getAllElementsArrayList(Context context) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" ORDER BY ").append(ID).append(";");
        return getArrayListFromQuery(context, query.toString(), null);
    }

    /**
     * Recupera tutti gli ItemChildren figli di un ItemChildren
     * @param context  Context
     * @param parentId ID del genitore
     * @return Lista di ItemChildren figli
     */
    public static List<ItemChildren> getChildren(Context context, int parentId) {
        StringBuilder query = new StringBuilder();
        // Siblings come back sorted by ORDERPOS.
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(PARENT_ID).append(" = ? ORDER BY ").append(ORDERPOS).append(";");
        return getArrayListFromQuery(context, query.toString(), new String[] {"" + parentId});
    }

    /**
     * Recupera gli ItemChildren foglia
     * @param context  Context
     * @return Lista di ItemChildren foglia
     */
    public static List<ItemChildren> getLeaves(Context context) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1;");
        return getArrayListFromQuery(context, query.toString(), null);
    }

    /**
     * Recupera una lista di ItemChildren in base agli ID
     * @param context Context
     * @param idItemChildren Lista di ID sui quali effettuare la ricerca
     * @return Lista di ItemChildren
     */
    public static List<ItemChildren> getItemChildren(Context context, String[] idItemChildren) {
        Log.d(TAG, "getItemChildren");
        CategoryDBManager.openReadableDB(context);

        StringBuilder query = new StringBuilder();
        // Adds one question mark per id, so three ids give "IN (?,?,?)". The ids travel as query
        // parameters rather than as SQL text.
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(ID).append(" IN (");

        for (int i = 0; i < idItemChildren.length; i++) {
            query.append("?");
            if (i != idItemChildren.length - 1)
                query.append(",");
        }
        query.append(");");

        Cursor c = CategoryDBManager.rawQuery(query.toString(), idItemChildren);
        c.moveToFirst();
        setColumnIndex(c);
        List<ItemChildren> ic = extractMultipleElementsFromCursor(context, c);
        // This close also covers an empty result, where extractMultipleElementsFromCursor returns
        // without closing the cursor.
        c.close();

        CategoryDBManager.closeDB();
        return ic;
    }

    /**
     * Recupera l'ItemChildren con id uguale a quello passato
     * @param context  Context
     * @param id ID dell'ItemChildren
     * @return ItemChildren recuperato dal db
     */
    public static ItemChildren getItemChildren(Context context, int id) {
        Log.d(TAG, "getItemChildren");
        CategoryDBManager.openReadableDB(context);

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(ID).append(" = ?;");

        Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[] {"" + id});
        c.moveToFirst();
        setColumnIndex(c);
        // Returns null when no row has this id.
        ItemChildren ic = extractFromCursor(context, c);
        c.close();

        CategoryDBManager.closeDB();
        return ic;
    }

    /**
     * Conta il numero di ItemChildren nel database
     * @param context  Context
     * @return Numero di ItemChildren presenti nel database
     */
    public static long getNumberElements(Context context) {
        Log.d(TAG, "getNumberElements");
        long countRows;
        try {
            CategoryDBManager.openReadableDB(context);
            // Returns 0 when the count query throws SQLiteException.
            countRows = CategoryDBManager.countRowsQuery(TABLE_NAME);
            CategoryDBManager.closeDB();
        } catch (SQLiteException ex) {
            CategoryDBManager.closeDB();
            countRows = 0;
        }
        return countRows;
    }

    /**
     * Effettua la ricerca su tutti gli ItemChildren a partire da una keyword
     * @param context  Context
     * @param keyword keyword da ricercare
     * @return Lista di ItemChildren recuperati dal db
     */
    public static List<ItemChildren> searchByKeyword(Context context, String keyword) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND (");
        // NULL descriptions need their own test, because NOT LIKE on NULL yields NULL and would
        // drop the row. '[%]' matches descriptions that begin with '[' and end with ']'.
        query.append(DESCRIPTION).append(" NOT LIKE '[%]' OR ").append(DESCRIPTION).append(" IS NULL) AND (");
        query.append(NAME).append(" LIKE ? OR ").append(DESCRIPTION).append(" LIKE ? OR ");
        query.append(CONTENT).append(" LIKE ? OR ").append(ADDRESS).append(" LIKE ? OR ");
        query.append(PARENT_NAME).append(" LIKE ? OR ").append(ROOT_NAME).append(" LIKE ?) ");
        query.append("ORDER BY ").append(ROOT_NAME).append(", ").append(NAME);
        // La keyword viene passata come parametro per ognuna delle sei colonne
        String pattern = "%" + keyword + "%";
        // The keyword is wrapped for a substring match, so "bar" becomes "%bar%". Any % or _
        // inside the keyword also act as LIKE wildcards. SQLite LIKE ignores case for ASCII
        // letters only. The six copies fill the six LIKE parameters in order.
        return getArrayListFromQuery(context, query.toString(), new String[] {pattern, pattern, pattern, pattern, pattern, pattern});
    }

    /**
     * Recupera gli ItemChildren amerigabile con ricoprenza di serie A appartenenti ad una BBOX
     * @param context  Context
     * @param topRightLatitude       Latitudine top
     * @param bottomLeftLatitude     Latitudine bottom
     * @param bottomLeftLongitude    Longitudine sinistra
     * @param topRightLongitude      Longitudine destra
     * @return Lista di ItemChildren amerigabili nella BBOX
     */
    public static List<ItemChildren> getAmerigoItemChildren(Context context, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND ").append(RANK).append(" = ? AND ");
        query.append(AMERIGABLE).append(" = 1 AND ").append(LATITUDE).append(" BETWEEN ? AND ? AND ").append(LONGITUDE).append(" BETWEEN ? AND ?;");
        // The rank is bound as the one-letter string made from RANK_A, matching how
        // executeSQLiteStatement stores it.
        return getArrayListFromQuery(context, query.toString(), new String[] {""+RANK_A, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""});
    }

    /**
     * Recupera gli ItemChildren foglia
     * @param context  Context
     * @param leafType Tipo di foglia:
     *                 - serie A
     *                 - serie B
     *                 - paying
     *                 - sponsored
     *                 - all
     * @return Lista di ItemChildren foglia
     */
    public static List<ItemChildren> getNearestLeavesItemChildrenInBBOX(Context context, LeafType leafType) {
        return getNearestLeavesItemChildrenInBBOX(context, leafType, null);
    }

    /**
     * Recupera gli ItemChildren foglia di un itineario
     * @param context  Context
     * @param leafType Tipo di foglia:
     *                 - serie A
     *                 - serie B
     *                 - paying
     *                 - sponsored
     *                 - all
     * @param rootName Nome dell'itineario
     * @return Lista di ItemChildren foglia
     */
    public static List<ItemChildren> getNearestLeavesItemChildrenInBBOX(Context context, LeafType leafType, String rootName) {
        // context must be an Activity whose Application is settings.General; anything else throws
        // ClassCastException on this line.
        double latitude = ((General)((Activity)context).getApplication()).getBottomLeftLatitude();
        double longitude = ((General)((Activity)context).getApplication()).getRightTopLatitude();
        double minLat = ((General)((Activity)context).getApplication()).getBottomLeftLongitude();
        double maxLat = ((General)((Activity)context).getApplication()).getRightTopLongitude();
        if (rootName == null)
            return getNearestLeavesItemChildren(context, leafType, longitude, latitude, minLat, maxLat);
        else
            return getNearestLeavesItemChildren(context, leafType, rootName, longitude, latitude, minLat, maxLat);
    }

    /**
     * Recupera gli ItemChildren foglia
     * @param context  Context
     * @param leafType Tipo di foglia:
     *                 - serie A
     *                 - serie B
     *                 - paying
     *                 - sponsored
     *                 - all
     * @param topRightLatitude       Latitudine top
     * @param bottomLeftLatitude     Latitudine bottom
     * @param bottomLeftLongitude    Longitudine sinistra
     * @param topRightLongitude      Longitudine destra
     * @return Lista di ItemChildren foglia
     */
    public static List<ItemChildren> getNearestLeavesItemChildren(Context context, LeafType leafType, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {
        return getNearestLeavesItemChildren(context, leafType, null, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
    }

    /**
     * Recupera gli ItemChildren foglia di un itinerario
     * @param context  Context
     * @param leafType Tipo di foglia:
     *                 - serie A
     *                 - serie B
     *                 - paying
     *                 - sponsored
     *                 - all
     * @param rootName Nome dell'itinerario
     * @param topRightLatitude       Latitudine top
     * @param bottomLeftLatitude     Latitudine bottom
     * @param bottomLeftLongitude    Longitudine sinistra
     * @param topRightLongitude      Longitudine destra
     * @return Lista di ItemChildren foglia
     */
    public static List<ItemChildren> getNearestLeavesItemChildren(Context context, LeafType leafType, String rootName, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND ");
        String[] params = null;
        if (rootName != null) {
            query.append(ROOT_NAME).append(" = ? AND ");
        }
        switch (leafType) {
            case SERIE_A:
                query.append(RANK).append(" = ? AND ");
                // Parameter order follows the question marks in the SQL: the root name when given,
                // then the rank, then the four bounds.
                if (rootName != null)
                    params = new String[] {"" + rootName, "" + RANK_A, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                else
                    params = new String[] {"" + RANK_A, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                break;
            case SERIE_B:
                query.append(RANK).append(" = ? AND ");
                if (rootName != null)
                    params = new String[] {"" + rootName, "" + RANK_B, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                else
                    params = new String[] {"" + RANK_B, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                break;
            // PAYING and SPONSORED are written as a literal 1 in the SQL, so these arrays carry no
            // rank and are one element shorter.
            case PAYING:
                query.append(PAYING).append(" = 1 AND ");
                if (rootName != null)
                    params = new String[] {"" + rootName, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                else
                    params = new String[] {bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                break;
            case SPONSORED:
                query.append(SPONSORED).append(" = 1 AND ");
                if (rootName != null)
                    params = new String[] {"" + rootName, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                else
                    params = new String[] {bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                break;
            // ALL adds no filter beyond leaf, box and, when given, the root name.
            case ALL:
                if (rootName != null)
                    params = new String[] {"" + rootName, bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                else
                    params = new String[] {bottomLeftLatitude + "", topRightLatitude + "", bottomLeftLongitude + "", topRightLongitude + ""};
                break;
        }
        // Bounds are bound as text, e.g. 45.07 becomes "45.07". LATITUDE and LONGITUDE are REAL
        // columns, so SQLite applies numeric affinity and compares numerically. BETWEEN needs the
        // lower bound first: bottom-left then top-right for both latitude and longitude. Swapped
        // bounds give an empty result, and rows with NULL coordinates never match.
        query.append(LATITUDE).append(" BETWEEN ? AND ? AND ").append(LONGITUDE).append(" BETWEEN ? AND ?;");
        return getArrayListFromQuery(context, query.toString(), params);
    }

    /**
     * Recupera gli ItemChildren foglia dato un ItemChildren genitore
     * @param context  Context
     * @param idItinerary ID del genitore degli ItemChildren da recuperare
     * @param leafType Tipo di foglia:
     *                  - serie A
                        - serie B
                        - paying
                        - sponsored
                        - all
     * @return Lista di ItemChildren foglia
     */
    public static List<ItemChildren> getAllLeavesOfType(Context context, int idItinerary, LeafType leafType) {
        Log.d(TAG, "getAllLeavesOfType");
        List<ItemChildren> allChildren = ItemChildren.getChildren(context, idItinerary);
        List<ItemChildren> allLeaves = new ArrayList<>();
        for (ItemChildren ic : allChildren) {
            // Root items are descended into even when they are marked as leaves. Every child that
            // is descended into triggers another getChildren query, so the number of queries grows
            // with the number of branch nodes.
            if (ic.isLeaf() && !ic.isRoot()) {
                switch (leafType) {
                    case SERIE_A:
                        if (ic.isRankA())
                            allLeaves.add(ic);
                        break;
                    case SERIE_B:
                        if (ic.isRankB())
                            allLeaves.add(ic);
                        break;
                    case PAYING:
                        if (ic.isPaying())
                            allLeaves.add(ic);
                        break;
                    case SPONSORED:
                        if (ic.isSponsored())
                            allLeaves.add(ic);
                        break;
                    case ALL:
                        allLeaves.add(ic);
                        break;
                }
            } else {
                // Recursion stops only at non-root leaves, so its depth follows the depth of the
                // tree.
                allLeaves.addAll(getAllLeavesOfType(context, ic.getId(), leafType));
            }
        }
        return allLeaves;
    }

    /**
     * Ricerca tutti gli ItemChildren in tutti gli itinerari presenti nel db
     * @param context Context
     * @return Lista di ItemChildren per l'arricchimento della search in tutta l'applicazione
     */
    public static List<ItemChildren> getAllSearchItemChidren(Context context) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(LEAF).append(" = 1 AND ").append(PARENT_ID).append(" != ? ")
                .append("ORDER BY ").append(ROOT_NAME).append(", ").append(NAME);
        // Excludes leaves whose parent_id equals NO_PARENT_ID, which is 1.
        return getArrayListFromQuery(context, query.toString(), new String[] {"" + NO_PARENT_ID});
    }

    /**
     * Restituiscie tutti gli ItemChildren associati al tag
     * @param context Context
     * @param tag Tag per la ricerca
     * @return Lista di ItemChidren associati al tag
     */
    public static List<ItemChildren> getItemChildrenWithTag(Context context, String tag) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(DESCRIPTION).append(" = ?;");
        return getArrayListFromQuery(context, query.toString(), new String[] {tag});
    }

    /**
     * Classe usata per l'ordinamento della lista di ItemChildren
     */
    public class DistanceComparator implements Comparator<ItemChildren> {

        private Location center;

        /**
         * Costruttore per raggio di points
         * @param center  Posizione corrente
         */
        public DistanceComparator(Location center) {
            super();
            this.center = center;
        }

        /**
         * Confronta la distanza di due ItemChildren dalla posozione corrente per restituire uno dei due per ordinare la lista
         * @param ite1 ItemChildren 1
         * @param ite2 ItemChildren 2
         * @return -1 se ite1 e' più vicino di ite2, 1 se ite1 e' più lontano di ite2, 0 in caso di uguaglianza
         */
        @Override
        public int compare(final ItemChildren ite1, final ItemChildren ite2) {
            int comp = 1;
            if (ite1.hasPosition() && ite2.hasPosition()) {
                // Confronto delle distanze
                if (ite1.getLocation().distanceTo(center) - ite2.getLocation().distanceTo(center) < 0) {
                    comp = (-1);
                } else if (ite1.getLocation().distanceTo(center) - ite2.getLocation().distanceTo(center) == 0) {
                    comp = (0);
                }
            } else if (ite1.hasPosition()) {
                // an item without a position sorts after one with a position
                comp = (-1);
            } else if (!ite2.hasPosition()) {
                comp = (0);
            }
            return comp;
        }
    }
}
