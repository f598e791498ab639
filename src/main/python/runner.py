"""The app's Python side: runs the editor's code and reports the versions of installed libraries."""
import contextlib
import io
import traceback
from importlib import metadata


def run_code(code):
    """Runs code in a fresh namespace; returns what it printed to stdout and stderr, with the
    traceback when it fails."""
    out = io.StringIO()
    with contextlib.redirect_stdout(out), contextlib.redirect_stderr(out):
        try:
            exec(compile(code, "<editor>", "exec"), {"__name__": "__main__"})
        except BaseException:
            traceback.print_exc()
    return out.getvalue()


def get_version(name):
    """The installed version of the distribution name, or "未安装" when it is not installed."""
    try:
        return metadata.version(name)
    except metadata.PackageNotFoundError:
        return "未安装"
