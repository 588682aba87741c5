// Does what the Android Gradle plugin would: puts the AARs' classes on the class path, links the
// app's and the AARs' resources with Debian's aapt (R.java for every R package, one resource apk),
// and writes the test_config.properties that Robolectric reads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def manifestPackage(File manifest) { (manifest.text =~ /package="([^"]+)"/)[0][1] }

def target = new File(project.build.directory)
def aarsDir = new File(target, 'aars')
def resDirs = []
def assetDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aarsDir, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!dir.exists()) {
        ant.unzip(src: artifact.file, dest: dir)
        if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            }
        }
        def libs = new File(dir, 'libs')
        if (libs.isDirectory() && libs.listFiles().any { it.name.endsWith('.jar') }) {
            ant.zip(destfile: new File(dir, 'all-classes.jar'), duplicate: 'preserve') {
                zipgroupfileset(dir: dir, includes: 'classes.jar')
                zipgroupfileset(dir: libs, includes: '*.jar')
            }
        }
    }
    def jar = new File(dir, 'all-classes.jar').exists() ? new File(dir, 'all-classes.jar') : new File(dir, 'classes.jar')
    if (artifact.artifactId == 'BaseRecyclerViewAdapterHelper') {
        // Its data-binding holders need androidx.databinding, which the stand-in in stubs/ plays.
        // kotlinc finds a library's types only in class files, so the stand-in is compiled into
        // this jar and left out of the source roots.
        def classes = new File(dir, 'databinding-stub')
        ant.mkdir(dir: classes)
        ant.javac(srcdir: new File(project.basedir, 'stubs/androidx/databinding'), destdir: classes, includeantruntime: false,
                classpath: project.artifacts.find { it.artifactId == 'android-all' }.file.path)
        def withStub = new File(dir, 'classes-databinding.jar')
        ant.zip(destfile: withStub) { zipfileset(src: jar); fileset(dir: classes) }
        jar = withStub
    }
    if (!jar.exists()) {
        ant.zip(destfile: jar) { fileset(dir: dir, includes: 'AndroidManifest.xml') }
    }
    artifact.file = jar
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.extension = 'jar'
    artifact.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.listFiles().length > 0) {
        resDirs << res
        packages << manifestPackage(new File(dir, 'AndroidManifest.xml'))
    }
    def assets = new File(dir, 'assets')
    if (assets.isDirectory()) assetDirs << assets
}

def base = project.basedir
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPackage = manifestPackage(manifest)
def rPackages = ['com.common.setting', 'com.common.withdraw', 'com.garrilix.walk', 'com.garrilix.xljb',
                 'com.garrilix.group'] - appPackage
def mergedAssets = new File(target, 'merged-assets')
ant.delete(dir: mergedAssets)
ant.mkdir(dir: mergedAssets)
(assetDirs + [new File(base, 'src/main/assets')]).findAll { it.isDirectory() }.each { dir ->
    ant.copy(todir: mergedAssets) { fileset(dir: dir) }
}
def rDir = new File(target, 'generated-sources/r')
ant.mkdir(dir: rDir)
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', project.properties['framework.res'], '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', mergedAssets.path, '-J', rDir.path, '-F', apk.path,
        '--extra-packages', (rPackages + packages).unique().join(':')]
def proc = cmd.execute()
def out = new StringBuffer()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)

// Source roots: the main code, the stand-ins in stubs/ (less the data-binding runtime, which is
// compiled into BRVAH's jar above) and the generated R classes.
project.compileSourceRoots.clear()
def stubSrc = new File(target, 'stubs-src')
ant.delete(dir: stubSrc)
ant.copy(todir: stubSrc) { fileset(dir: new File(base, 'stubs')) { exclude(name: 'androidx/databinding/**') } }
[new File(base, 'src/main/java'), stubSrc, rDir].each { project.addCompileSourceRoot(it.path) }

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\nandroid_merged_manifest=${manifest.path}\n" +
        "android_custom_package=${appPackage}\n"
